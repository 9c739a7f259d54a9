package tv.belsario.ui.firsttimehelp;

import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;

/**
 * Ties the first-time help card to its listener. The listener adds only onHelpDismissed on top of the
 * shared fragment callbacks.
 */
public interface FirstTimeHelpContract {

    interface View extends LayoutCallback<Listener> {}

    interface Listener extends FragmentCallback {
        void onHelpDismissed();
    }
}
