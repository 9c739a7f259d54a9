/*
 * Links states into a tree in which each node knows its parent and its current child. A node that
 * finishes or fails reports to its parent, which decides what happens next. depth and index only
 * feed describe() for indented, numbered log lines.
 */
package tv.belsario.ui.flow.base;

import java.util.Locale;

public abstract class NodeState extends CardState {

    protected NodeState parent;
    protected NodeState child;

    private int depth;

    private static int counter;
    private int index;

    public NodeState(NodeState parent) {

        super();

        this.parent = parent;
        // A root takes the next number from a counter shared by all trees, and children copy it;
        // e.g. root [3] at depth 1 gives a child [3] at depth 2.
        if (this.parent == null) {
            depth = 1;
            index = ++this.counter;
        } else {
            depth = this.parent.depth + 1;
            index = this.parent.index;
        }

    }

    public boolean startNode(NodeState childNode) {

        boolean success = onStart();

        return success;
    }

    public boolean finishNode(NodeState childState) {

        boolean success = onFinish();
        if (success) {
            child = null;

            // The parent receives the argument given here, so passing a FinishState tells it to
            // finish as well.
            if (parent != null) {
                // tell the parent state to continue
                parent.resumeNode(childState);
            }
        }

        return success;
    }

    @Override
    public boolean stop() {
        // Stops the child first, so its listeners and card are gone before this node's own.
        if (child != null) {
            child.stop();
        }
        return onStop();
    }

    public boolean resumeNode(NodeState childState) {
        boolean success = onResume();
        return success;
    }

    @Override
    public boolean fail() {
        boolean success = onFail();
        if (success) {
            child = null;

            if (parent != null) {
                // tell the parent state to continue
                parent.resume();
            }
        }
        return success;
    }

    @Override
    public boolean start() {
        return startNode(null);
    }

    @Override
    public String describe() {
        // Depth 2 gives a width of 6, so the indent is six spaces.
        String indent = String.format("%" + (depth * 3) + "s"," ");
        return String.format(Locale.US, "[%d] %s %s", index, indent, super.describe());
    }

    @Override
    public boolean resume() {
        return resumeNode(null);
    }

    @Override
    public boolean finish() {
        return finishNode(null);
    }
}
