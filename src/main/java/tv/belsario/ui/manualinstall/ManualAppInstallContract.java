/*
 * Pairs the manual install card view with a listener that receives the install button's request.
 */
package tv.belsario.ui.manualinstall;

import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;

public interface ManualAppInstallContract {

    interface View extends LayoutCallback<Listener> {}

    interface Listener extends FragmentCallback {
        void onInstallRequested();
    }
}
