/*
 * Parent flow node that first runs FirstTimeState as its child. Once that child reports back, it
 * picks the next node: CastState when a device is connected and a video is current, otherwise
 * DeviceSelectFallbackState.
 */
package tv.belsario.ui.cast.state.firsttime;

import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.ui.workflow.states.cast.CastState;
import tv.belsario.ui.workflow.states.deviceselect.DeviceSelectFallbackState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.base.ParentState;

/**
 * Responsible for device connectivity
 *
 */
public class DeviceSelectState extends ParentState {

    public DeviceSelectState(NodeState parent) {
        super(parent);
    }

    private void routeToDevice() {
        ParentState next = null;
        // Both conditions are needed for casting, so a connected device with no current video, or
        // a video with no connected device, goes to the fallback selection state.
        if (DeviceConnectionManager.getInstance().getConnectedDevice() != null && VideoSessionManager.getInstance().getCurrentVideo() != null) {
            next = new CastState(this);
        } else {
            next = new DeviceSelectFallbackState(this);
        }
        finishNode(next);
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }

        startChild(FirstTimeState.class);

        return true;
    }

    @Override
    public boolean finishNode(NodeState child) {
        return super.finishNode(child);
    }

    @Override
    protected boolean shouldHandleChild(NodeState parent) {
        if (!super.shouldHandleChild(parent)) {
            return false;
        }

        // Any child other than FirstTimeState ends this node with no next state chosen.
        if (child instanceof FirstTimeState) {
            routeToDevice();
        } else {
            finish();
        }

        return true;
    }

    @Override
    protected boolean onStart() {
        return super.onStart();
    }
}
