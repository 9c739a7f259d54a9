/*
 * Pairs a device card view, which redraws the connection state, with a presenter that receives
 * disconnect clicks and fragment callbacks.
 */
package tv.belsario.ui.devicecard;

import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;

public interface CardContract {

    interface View extends LayoutCallback<CardContract.Presenter> {

        void updateState();
    }

    interface Presenter extends FragmentCallback {
        void onDisconnectClicked();
    }
}
