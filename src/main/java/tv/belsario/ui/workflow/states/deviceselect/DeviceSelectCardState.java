/*
 * The connection step. It starts connecting to the current device unless that device is already
 * connected, then waits for the selected-device state broadcast, which addListeners registers.
 * Each broadcast reads the state again from the connection manager, and only SCREEN_CONNECTED or
 * DISCONNECTED ends the step.
 */
package tv.belsario.ui.workflow.states.deviceselect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;

/**
 * Connects to the selected screen while the selection card shows its progress; finishes when the
 * screen is connected and fails when the connection is lost.
 */
public class DeviceSelectCardState extends AsyncState {

    public DeviceSelectCardState(NodeState parent) {
        super(parent);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The intent's contents are not used; the state is always read from the manager.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectionStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }
        Device device = DeviceConnectionManager.getInstance().getCurrentDevice();
        // Having no device to connect to is a failure, whereas the pairing step simply finishes in
        // that case.
        if (device == null) {
            fail();
        } else if (DeviceConnectionManager.getInstance().getState() == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {
            finish();
        } else {
            DeviceConnectionManager.getInstance().connect(device);
        }
        return true;
    }

    private void onConnectionStateChanged() {
        DeviceConnectionManager.ConnectionState state = DeviceConnectionManager.getInstance().getState();
        if (state == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {
            finish();
        } else if (state == DeviceConnectionManager.ConnectionState.DISCONNECTED) {
            fail();
        }
    }
}
