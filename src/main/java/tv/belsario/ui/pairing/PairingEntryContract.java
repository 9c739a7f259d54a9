/*
 * Defines the PIN entry card. The view shows instructions, errors and confirmation, while the
 * listener receives a completed PIN or a refresh request.
 */
package tv.belsario.ui.pairing;

import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;

public interface PairingEntryContract {

    interface View extends LayoutCallback<Listener> {
        void setInstructions(String str);
        void showError(String error);
        void showErrorInstructions();
        void showConfirmed();
    }

    interface Listener extends FragmentCallback {
        void onPinComplete(String pin);
        void onRefresh();
    }

}
