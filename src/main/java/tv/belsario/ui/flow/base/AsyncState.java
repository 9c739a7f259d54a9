/*
 * Makes the node transitions of NodeState thread-aware. startNode, resumeNode, finishNode and
 * finish run the inherited logic at once on the main thread and return true. On any other thread
 * they post a task through AsyncManager.runOnUI and return false, so false here means deferred
 * rather than refused, and the task re-enters the same method later on the main thread. While
 * started, each instance also listens for a local card-dismissed broadcast and, if its card is
 * showing, finishes itself with a FinishState so the signal climbs to the parent.
 */
package tv.belsario.ui.flow.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import tv.belsario.ui.flow.finish.FinishState;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class AsyncState extends NodeState {

    public AsyncState(NodeState parent) {
        super(parent);
    }

    /**
     * The tasks hold the owner weakly and the target strongly, so the target survives until the
     * task runs; a target made as the owner's child keeps the owner alive until then too. If the
     * owner has been collected, the task does nothing.
     */
    private static class WeakTask implements Runnable {

        final WeakReference<AsyncState> owner;
        final WeakReference<NodeState> target;
        private final NodeState heldTarget;

        WeakTask(AsyncState node, NodeState target) {
            owner = new WeakReference<>(node);
            this.target = new WeakReference<>(target);
            heldTarget = target;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Re-enters startNode on the main thread. Because heldTarget keeps the target reachable,
     * target.get() is null only when null was passed, and that case falls back to start(), which
     * is startNode(null).
     */
    private static class StartTask extends WeakTask {

        StartTask(AsyncState node, NodeState target) {
            super(node, target);
        }

        @Override
        public void run() {
            AsyncState node = owner.get();
            NodeState target = this.target.get();
            if (node != null) {
                if (target != null) {
                    node.startNode(target);
                } else {
                    node.start();
                }
            }
        }
    }

    private static class ResumeTask extends WeakTask {

        ResumeTask(AsyncState node, NodeState target) {
            super(node, target);
        }

        @Override
        public void run() {
            AsyncState node = owner.get();
            NodeState target = this.target.get();
            if (node != null) {
                // The target may be null here, matching a resume() call, and it is passed on as
                // is.
                node.resumeNode(target);
            }
        }
    }


    private static class FinishTask extends WeakTask {

        FinishTask(AsyncState node, NodeState target) {
            super(node, target);
        }

        @Override
        public void run() {
            AsyncState node = owner.get();
            NodeState target = this.target.get();
            if (node != null) {
                node.finishNode(target);
            }
        }
    }

    @Override
    public boolean startNode(NodeState childState) {

        if (AsyncManager.isMain()) {
            super.startNode(childState);
            return true;
        } else {
            AsyncManager.runOnUI(new StartTask(this, childState));
            return false;
        }
    }

    /**
     * Holds the state weakly, so the broadcast manager's reference to the receiver does not keep
     * the state reachable; once the owner is collected, the broadcast does nothing.
     */
    private static class DismissReceiver extends BroadcastReceiver {

        private final WeakReference<AsyncState> owner;

        private DismissReceiver(AsyncState owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            AsyncState target = owner.get();
            if (target != null) {
                target.onDismissed();
            }
        }
    }


    /**
     * Runs from ReceiverState.onStart once the phase is STARTED. Registering through
     * registerReceiver records the receiver, so removeListeners drops it on stop, finish or fail.
     */
    @Override
    protected void addListeners() {
        super.addListeners();

        // listen for dismissal event
        registerReceiver(new DismissReceiver(this), new IntentFilter("tv.belsario.action.CARD_DISMISSED"));
    }

    /**
     * Acts only while this state's card is showing. The new FinishState goes to the parent's
     * resumeNode; a ParentState parent then sees this node FINISHED with a FinishState argument
     * and finishes itself too.
     */
    private void onDismissed() {
        if ((card != null) && (cardPhase == CardPhase.SHOWING)) {
            Logger.d(logTag, "Stopping because card controller was dismissed");
            finishNode(new FinishState(this));
        }
    }

    @Override
    public boolean finishNode(NodeState childState) {

        if (AsyncManager.isMain()) {
            super.finishNode(childState);
            return true;
        } else {
            AsyncManager.runOnUI(new FinishTask(this, childState));
            return false;
        }
    }

    @Override
    public boolean resumeNode(NodeState childState) {

        if (AsyncManager.isMain()) {
            super.resumeNode(childState);
            return true;
        } else {
            AsyncManager.runOnUI(new ResumeTask(this, childState));
            return false;
        }
    }

    @Override
    public boolean finish() {

        if (AsyncManager.isMain()) {
            super.finish();
            return true;
        } else {
            // A null target makes the task call finishNode(null), the same path NodeState.finish
            // takes.
            AsyncManager.runOnUI(new FinishTask(this, null));
            return false;
        }
    }

}
