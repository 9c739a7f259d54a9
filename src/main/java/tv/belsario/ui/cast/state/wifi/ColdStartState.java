package tv.belsario.ui.cast.state.wifi;

import tv.belsario.api.BelsarioContext;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.app.SdkState;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.ui.workflow.states.cast.CastState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.utils.Logger;

/**
 * Responsible for initial checks
 */
public class ColdStartState extends WifiCheckState {

    // Time on start up that indicate that the app is undergoing cold start
    public static final long COLD_START_WINDOW_MS = 3000;

    public ColdStartState(NodeState parent) {
        super(parent);
    }

    /**
     * Clears the deep link cold start flag before it selects the phone and moves on to casting.
     */
    private void connectPhone() {
        Logger.d(TAG, "Selecting phone");
        // Reset the deeplink cold start flag
        SdkState.getInstance().enabled = false;
        DeviceConnectionManager.getInstance().selectDevice(Device.getPhoneDevice());
        finishNode(new CastState(this));
    }

    @Override
    protected void onNoWifi2() {

        Logger.d(TAG, "onNoWifi()");

        connectPhone();
    }

    @Override
    protected void onDismissed() {

        Logger.d(TAG, "onNoDevices");

        // No devices shortly after init is treated as a deeplink cold start

        int nDevices = DeviceCache.getInstance().getDeviceCount();
        // An initTime of -1 means init was never recorded, so the window check fails and the phone
        // is chosen.
        boolean isWithinColdStartWindow = false;
        if (BelsarioContext.getInstance().initTime != -1) {
            long diff = System.currentTimeMillis() - BelsarioContext.getInstance().initTime;
            isWithinColdStartWindow = (diff < COLD_START_WINDOW_MS);
        }
        // Zero devices within 3000 ms of init is taken to mean discovery has not finished yet, so
        // casting waits instead of falling back to the phone.
        if (nDevices == 0 && isWithinColdStartWindow) {
            Logger.d(TAG, "Setting Deeplink cold start flag");
            SdkState.getInstance().enabled = true;
            finish();
        } else {
            connectPhone();
        }

    }

    @Override
    protected void onWifiAndDevices2() {
        Logger.d(TAG, "onWifiAndDevices()");
        // Reset the deeplink cold start flag
        SdkState.getInstance().enabled = false;
        finish();
    }
}
