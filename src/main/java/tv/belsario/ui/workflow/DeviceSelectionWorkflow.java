/*
 * Runs device selection. It shows a selection card unless a device is already known. Once a device
 * is picked, it takes that device through an auth gate, then power on, pairing and app install,
 * then two card states, and then finishes. The pending device in the connection manager carries
 * the user's choice from onDeviceSelected, through the auth gate, to handleSelectedDevice. Picking
 * the phone skips those steps and finishes at once with ownsCard cleared.
 */
package tv.belsario.ui.workflow;

import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.auth.gate.AuthGate;
import tv.belsario.ui.workflow.states.connect.AppInstallState;
import tv.belsario.ui.workflow.states.connect.PairingState;
import tv.belsario.ui.workflow.states.connect.PowerOnState;
import tv.belsario.ui.workflow.states.deviceselect.DeviceSelectCardState;
import tv.belsario.ui.workflow.states.deviceselect.DeviceSelectConfirmState;
import tv.belsario.ui.workflow.states.deviceselect.DeviceSelectFallbackState;
import tv.belsario.utils.Logger;

public class DeviceSelectionWorkflow extends DeviceSelectFallbackState {

    public DeviceSelectionWorkflow(NodeState parent) {
        super(parent);
    }

    @Override
    protected void onDismissed() {
        // Dismissing the card drops the device connection immediately.
        DeviceConnectionManager.getInstance().disconnectNow();
    }

    @Override
    protected void closeCard() {
        // The running child is stopped and dropped before failing, so it does not keep running
        // under a failed node.
        if (child != null) {
            child.stop();
            child = null;
        }
        fail();
    }

    @Override
    protected boolean showCard() {

        if (!super.showCard()) {
            return false;
        }

        // The presenter is created only when a card controller is set. With none, showCard still
        // returns true without making a card.
        if (CardManager.getInstance().getCardController() != null) {
            Logger.w(logTag, "Showing Device Selection card");
            card = CardManager.getInstance().getCardController().createPresenter(this);
        }
        return true;
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }

        Device selectedDevice = DeviceConnectionManager.getInstance().getPendingDevice();
        Device currentDevice = DeviceConnectionManager.getInstance().getCurrentDevice();
        // A pending device is acted on at once, with a card unless it is the phone. With a current
        // device, a phone connection shows the card and anything else finishes the node
        // immediately. With no device at all, the card is shown.
        if (selectedDevice != null) {
            if (!Device.getPhoneDevice().equals(selectedDevice)) {
                showCard();
            }
            handleSelectedDevice();
        } else if (currentDevice != null) {
            if (DeviceConnectionManager.getInstance().getState() == DeviceConnectionManager.ConnectionState.PHONE_CONNECTED) {
                showCard();
            } else {
                finish();
            }
        } else {
            Logger.w(logTag, "Showing DeviceSelection card");
            showCard();
        }
        return true;
    }

    @Override
    public void onDeviceSelected(Device device) {
        super.onDeviceSelected(device);
        // When handleConnectedDevice returns true, nothing more happens here. Otherwise the device
        // is stored as pending and the auth gate runs first; the flow resumes in shouldHandleChild
        // once the gate ends.
        boolean connectedDevice = handleConnectedDevice(device);

        if (!connectedDevice) {
            Logger.d(logTag, "User selected a device: " + device.name);
            DeviceConnectionManager.getInstance().setPendingDevice(device);
            startChild(AuthGate.class);
        }
    }

    private void handleSelectedDevice() {
        Device pendingDevice = DeviceConnectionManager.getInstance().getPendingDevice();
        if (pendingDevice == null) {
            return;
        }

        // The device is selected before branching. For the phone, ownsCard is cleared before
        // finish, in the same way as at the end of the child chain.
        DeviceConnectionManager.getInstance().selectDevice(pendingDevice);
        if (pendingDevice.equals(Device.getPhoneDevice())) {
            ownsCard = false;
            finish();
        } else {
            MetricsLogger.logDeviceSelected();

            startChild(PowerOnState.class);
        }
    }

    @Override
    protected boolean shouldHandleChild(NodeState child) {
        // Child order is AuthGate, then the screen's power on, pairing and app install, then
        // DeviceSelectCardState, then DeviceSelectConfirmState, then finish.
        if (!super.shouldHandleChild(child)) {
            return false;
        }
        // After the auth gate the pending device is read again. If it was cleared in the meantime,
        // no child starts.
        if (this.child instanceof AuthGate) {
            handleSelectedDevice();
        } else if (this.child instanceof PowerOnState) {
            startChild(PairingState.class);
        } else if (this.child instanceof PairingState) {
            startChild(AppInstallState.class);
        } else if (this.child instanceof AppInstallState) {
            startChild(DeviceSelectCardState.class);
        } else if (this.child instanceof DeviceSelectCardState) {
            startChild(DeviceSelectConfirmState.class);
        } else if (this.child instanceof DeviceSelectConfirmState) {
            ownsCard = false;
            finish();
        }
        return true;
    }
}
