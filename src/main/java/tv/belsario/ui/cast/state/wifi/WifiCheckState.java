/*
 * Async flow state that checks Wi-Fi and discovered devices on start and reacts through three
 * overridable hooks: no Wi-Fi, Wi-Fi with no devices, and Wi-Fi with devices. By default the first
 * two select the phone and finish with a CastState, and the third finishes plainly.
 */
package tv.belsario.ui.cast.state.wifi;

import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.ui.workflow.states.cast.CastState;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.utils.NetworkUtils;

/**
 * Responsible for initial checks
 *
 */
public class WifiCheckState extends AsyncState {

    public WifiCheckState(NodeState parent) {
        super(parent);
    }

    private void connectPhone() {
        // The phone is selected before the CastState is handed to the parent.
        DeviceConnectionManager.getInstance().selectDevice(Device.getPhoneDevice());
        finishNode(new CastState(this));
    }

    protected void onNoWifi2() {
        connectPhone();
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        if (!NetworkUtils.isWifiAvailable()) {
            onNoWifi2();
        } else {

            if (DeviceCache.getInstance().getDeviceCount() == 0) {

                onDismissed();
            } else {
                onWifiAndDevices2();
            }
        }

        return true;
    }

    protected void onDismissed() {
        connectPhone();
    }

    protected void onWifiAndDevices2() {
        finish();
    }
}
