package tv.belsario.ui.workflow.states.cast.error;

import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.base.ParentState;

/** "Casting failed": a state finishes with one of these when the video could not be started. */
public class ErrorState extends ParentState {

    /**
     * Adds nothing to ParentState. The type alone marks the outcome.
     */
    public ErrorState(NodeState parent) {
        super(parent);
    }
}
