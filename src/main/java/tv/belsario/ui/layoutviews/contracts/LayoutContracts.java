/*
 * Pairs a presenter contract with the view contract it is handed through setListener.
 */
package tv.belsario.ui.layoutviews.contracts;

import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;

public interface LayoutContracts {
    interface PresenterContract extends LayoutCallback<ViewContract> {}

    interface ViewContract extends FragmentCallback {
        /**
         * Reports the outcome together with the device involved.
         */
        void onResult(boolean success, Device device);
        void onMessage(String message);
    }
}
