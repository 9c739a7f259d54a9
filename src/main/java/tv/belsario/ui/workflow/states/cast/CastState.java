package tv.belsario.ui.workflow.states.cast;

import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.base.ParentState;

/**
 * "Play on the selected screen": a state finishes with one of these to send the flow to casting;
 * the view state starts the casting workflow for it.
 */
public class CastState extends ParentState {

    /**
     * Adds nothing to ParentState. The type alone marks the outcome.
     */
    public CastState(NodeState parent) {
        super(parent);
    }
}
