package tv.belsario.ui.flow.finish;

import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;

/**
 * This state is used as a signal to the parent node that it
 * needs to finish itself
 */
public class FinishState extends AsyncState {

    public FinishState(NodeState parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        // Does nothing if the base start fails; otherwise it finishes at once so that the parent
        // sees a finished FinishState.
        if (!super.start()) return false;

        finish();

        return true;
    }

}
