package tv.belsario.ui.card.switchvideo;

import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;

/**
 * Layout Responsibility:
 *   - Asks user to confirm or cancel switching the video playing on the device
 *
 *
 */
public interface SwitchVideoContract
{

    /**
     * SwitchVideo events for the UX flow
     */
    interface Listener extends FragmentCallback
    {
        /**
         * Called when the user decides to allow the phone to switch the video on a device
         */
        void onConfirm();
        /**
         * Called when the user decides to disallow the phone to switch the video on a device
         */
        void onCancel();
    }

    /**
     * The SwitchVideo view.
     */
    interface View extends LayoutCallback<Listener>
    {
        /**
         * Request to refresh the titles displayed
         */
        void refresh();
    }


}
