/*
 * Holds the selection card on screen for a fixed pause before finishing. Starting the node posts a
 * delayed runnable on the UI thread that calls finish(). Stopping the node removes that runnable,
 * so a stopped state is never finished later.
 */
package tv.belsario.ui.workflow.states.deviceselect;

import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.utils.Async.AsyncManager;

/**
 * Leaves the connected screen on the selection card for a moment, then finishes.
 */
public class DeviceSelectConfirmState extends AsyncState {

    /**
     * The pause is in milliseconds; 1000 gives one second.
     */
    static final long CONFIRM_MS = 1000;

    /**
     * This one instance is what onStop removes, so it must be the same object that startNode
     * posted.
     */
    private final Runnable done = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public DeviceSelectConfirmState(NodeState parent) {
        super(parent);
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }
        AsyncManager.runOnUIDelayed(done, CONFIRM_MS);
        return true;
    }

    @Override
    protected boolean onStop() {
        AsyncManager.cancelUIRunnable(done);
        return super.onStop();
    }
}
