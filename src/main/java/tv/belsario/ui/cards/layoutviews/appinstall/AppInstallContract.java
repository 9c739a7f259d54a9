package tv.belsario.ui.cards.layoutviews.appinstall;

import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;

/**
 * The app install card and who listens to it.
 */
public interface AppInstallContract {

    interface View extends LayoutCallback<Listener> {
    }

    interface Listener extends FragmentCallback {
    }
}
