package tv.belsario.ui.workflow.states.connect;

import tv.belsario.api.BelsarioContext;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.device.power.PowerOnController;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Turns the selected screen on when it is off (the selection card shows it powering on); finishes
 * once it is on and fails when it does not come on.
 */
public class PowerOnState extends AsyncState {

    /**
     * 30000 ms, so the screen has 30 seconds to come on.
     */
    static final int POWER_ON_TIMEOUT_MS = 30000;

    public PowerOnState(NodeState parent) {
        super(parent);
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }
        Device device = DeviceConnectionManager.getInstance().getCurrentDevice();
        PowerOnController powerOnController = new PowerOnController(BelsarioContext.getInstance().getAppContext());
        // With no device, or a screen that is already on, there is nothing to do.
        if (device == null || !powerOnController.isScreenOff(device)) {
            finish();
            return true;
        }
        Logger.v(logTag, "Powering on " + device.name);
        // While it powers on, the screen is the pending one too (the selection card names it).
        DeviceConnectionManager.getInstance().setPendingDevice(device);
        DeviceConnectionManager.getInstance().updateState(DeviceConnectionManager.ConnectionState.SCREEN_POWER_ON_STARTED, device);
        powerOnController.powerOn(device, POWER_ON_TIMEOUT_MS, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The pending device is cleared on both outcomes, so it never outlives this
                // attempt.
                DeviceConnectionManager.getInstance().clearPendingDevice();
                finish();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(logTag, "Power on failed: " + error.getMessage());
                DeviceConnectionManager.getInstance().clearPendingDevice();
                // fail() runs on the UI thread.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        fail();
                    }
                });
            }
        });
        return true;
    }
}
