/*
 * Parent node that runs WifiCheckState first. When that child finishes without a next node, it
 * picks one with SmartPlayChecker: LaunchCardWorkflow for a non-phone device that is already
 * current, DeviceSelectFallbackState when smart play declines, or CastState on the phone or on a
 * connected device.
 */
package tv.belsario.ui.cast.state.smartplay;

import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.ui.config.UiConfigProvider;
import tv.belsario.ui.workflow.states.cast.CastState;
import tv.belsario.ui.workflow.states.deviceselect.DeviceSelectFallbackState;
import tv.belsario.ui.cast.state.wifi.WifiCheckState;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.base.ParentState;
import tv.belsario.ui.workflow.LaunchCardWorkflow;
import tv.belsario.utils.Logger;

/**
 * Determines whether or not to play through smart play.
 */

public class SmartPlayState extends ParentState {

    private static int count = 0;

    public SmartPlayState(NodeState parent) {
        super(parent);
    }

    private void chooseNextState() {

        SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
        // getDevice passes true, so the smart play counter advances here even when the first
        // branch below ignores the result. Take a frequency of 3, an in-memory count, no
        // repeat-until-selected and no connected device: counts 0, 1 and 2 give null, phone and
        // phone.
        Device smartPlayDevice = smartPlayChecker.getDevice();
        AsyncState nextState = null;

        Device currentDevice = DeviceConnectionManager.getInstance().getCurrentDevice();
        if (currentDevice != null && currentDevice != Device.getPhoneDevice()) {
            Logger.v(TAG, "Device already selected, finishing state");
            nextState = new LaunchCardWorkflow(this);

        } else if (smartPlayDevice == null) {
            // Smart play declined, so any current connection is dropped before the user is sent to
            // device selection.
            DeviceConnectionManager.getInstance().disconnectNow();
            nextState = new DeviceSelectFallbackState(this);

        } else if (smartPlayDevice == Device.getPhoneDevice()) {

            // The warning is only logged; the phone is still selected and casting goes ahead.
            if (!UiConfigProvider.getInstance().shouldInvokePlayOnLocalDevice()) {
                Logger.w(TAG, "SmartPlayManager shouldn't be playing on phone when smart play short-cut is enabled!");
            }

            DeviceConnectionManager.getInstance().selectDevice(Device.getPhoneDevice());
            nextState = new CastState(this);

        } else {
            nextState = new CastState(this);
        }

        finishNode(nextState);
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }

        startChild(WifiCheckState.class);

        return true;
    }

    @Override
    protected boolean shouldHandleChild(NodeState parent) {
        if (!super.shouldHandleChild(parent)) {
            return false;
        }

        if (child instanceof WifiCheckState) {
            // A null argument triggers the smart-play choice. A CastState argument, which
            // WifiCheckState passes after selecting the phone, is forwarded unchanged as this
            // node's result.
            if (parent == null) {
                chooseNextState();
            } else if (parent instanceof CastState) {
                finishNode(parent);
            }
        }
        return true;
    }
}
