/*
 * Runs one child state at a time and reacts when the child reports back. startChild pauses this
 * node, maps the requested class through the view state's getChildClass, builds the child
 * reflectively through its (NodeState) constructor and starts it. If the child cannot be built,
 * this node fails. resumeNode then acts on the child's phase.
 */
package tv.belsario.ui.flow.base;

import java.lang.reflect.InvocationTargetException;

import tv.belsario.ui.UiManager;
import tv.belsario.ui.flow.finish.FinishState;
import tv.belsario.utils.Logger;

public class ParentState extends AsyncState {

    public ParentState(NodeState parent) {
        super(parent);
    }

    protected void startChild(Class childClass) {

        pause();

        Class instanceClass = UiManager.getInstance().getViewState().getChildClass(childClass);

        NodeState newChild = null;
        try {
            newChild = (NodeState)instanceClass.getDeclaredConstructor(NodeState.class).newInstance(this);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if (newChild != null) {
            child = newChild;
            child.start();
        } else {
            Logger.e(logTag, "Error starting child");
            fail();
        }

    }


    /**
     * Returns false when the reported child was a FinishState and this node was therefore
     * finished; otherwise returns true.
     */
    protected boolean shouldHandleChild(NodeState childNode) {

        if (childNode instanceof FinishState) {
            // the child signals completion -- finish this node
            finishNode(childNode);
            return false;
        }

        return true;
    }

    @Override
    public boolean resumeNode(NodeState childNode) {

        // Off the main thread the inherited call posts a retry and returns false, so the switch
        // below only runs on the main thread.
        if (!super.resumeNode(childNode)) return false;

        if (child == null) {
            Logger.d(logTag, "Resume called when child is nil!");
            return false;
        }

        switch (child.state) {
            case IDLE:
                child.start();
                break;
            case STARTED:
            case PAUSED:
                break;
            case RESUMED:
                Logger.d(logTag, "Resume called when child is resumed!");
                break;
            case STOPPED:
                Logger.d(logTag, "Resume called when child is stopped!");
                break;
            case FAILED:
                onChildFailed();
                break;
            // For example, AuthGate starting authentication finishes with a FinishState, so this
            // node finishes too; AuthGate's plain finish() passes null, and this node stays
            // resumed.
            case FINISHED:
                shouldHandleChild(childNode);
                break;
        }

        return true;
    }

    protected void onChildFailed() {
        child = null;
        fail();
    }

}
