/*
 * Defines the calls between a device selection card and its listener. The card receives scroll,
 * Wi-Fi, device list and device state events, and it reports device taps and error-button taps
 * back.
 */
package tv.belsario.ui.layouts.cards.deviceselection;

import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;

public interface DeviceSelectionContract {

    interface View extends LayoutCallback<Listener> {

        void scrollToPosition(int position);

        void onWifiStateChanged();

        void onDeviceListChanged();

        void onDeviceStateChanged();
    }

    interface Listener extends FragmentCallback {

        void onDeviceClicked(Device device);

        void onErrorButtonClicked();
    }
}
