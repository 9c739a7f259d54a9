/*
 * Parent node that runs ColdStartState as its child and acts on what it returns. A CastState is
 * passed up as it is. A plain finish leads to chooseConnectedState, which casts on a connected
 * device, sends the user to device selection, or falls back to the phone, depending on UI config.
 */
package tv.belsario.ui.flow.cast.state.connect;

import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.ui.config.UiConfigProvider;
import tv.belsario.ui.workflow.states.cast.CastState;
import tv.belsario.ui.workflow.states.deviceselect.DeviceSelectFallbackState;
import tv.belsario.ui.cast.state.wifi.ColdStartState;
import tv.belsario.ui.cast.state.wifi.WifiCheckState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.base.ParentState;
import tv.belsario.ui.flow.finish.FinishState;

/**
 * Responsible for device connectivity
 *
 */
public class ConnectionState extends ParentState {

    public ConnectionState(NodeState parent) {
        super(parent);
    }

    private void chooseConnectedState() {
        ParentState next;
        if (DeviceConnectionManager.getInstance().getConnectedDevice() != null) {
            next = new CastState(this);
        } else if (UiConfigProvider.getInstance().shouldShowDeviceSelectionOnDeepLink()) {
            // Only a phone connection is dropped before the device selection fallback; other
            // connection states are left as they are.
            if (DeviceConnectionManager.getInstance().getState() == DeviceConnectionManager.ConnectionState.PHONE_CONNECTED) {
                DeviceConnectionManager.getInstance().disconnectNow();
            }
            next = new DeviceSelectFallbackState(this);
        } else {
            DeviceConnectionManager.getInstance().selectDevice(Device.getPhoneDevice());
            next = new CastState(this);
        }
        finishNode(next);
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }

        startChild(ColdStartState.class);

        return true;
    }

    @Override
    protected boolean shouldHandleChild(NodeState parent) {
        // A FinishState child is cleared before its argument is forwarded as this node's result.
        if (child instanceof FinishState) {
            child = null;
            finishNode(parent);
        }
        else if (child instanceof WifiCheckState) {
            // ColdStartState, a WifiCheckState, finishes without a next node on Wi-Fi with devices
            // or on a deeplink cold start, and either case leads to the connection choice.
            if (parent == null) {
                chooseConnectedState();
            } else if (parent instanceof CastState) {
                finishNode(parent);
            }
        }

        return true;
    }
}
