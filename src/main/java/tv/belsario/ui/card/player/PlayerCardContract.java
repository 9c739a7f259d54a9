/*
 * Declares the two sides of the compact player card: the events the card raises and the updates it
 * accepts from its owner.
 */
package tv.belsario.ui.card.player;

import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;

public interface PlayerCardContract
{
    interface Listener extends FragmentCallback
    {

        void onExtendClicked();
        void onDisconnectClicked();

    }

    /**
     * The owner calls these when the connection or the playing video changes; the card then
     * re-reads the shared session state itself.
     */
    interface View extends LayoutCallback<Listener>
    {
        void updateConnection();

        void updatePlayingVideo();
    }

}
