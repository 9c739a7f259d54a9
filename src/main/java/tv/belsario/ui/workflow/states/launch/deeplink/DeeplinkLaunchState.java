package tv.belsario.ui.workflow.states.launch.deeplink;

import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.cast.state.connect.ConnectionState;

/**
 * Launches a deep-linked video: checks the network and the connection, then finishes with where
 * the video should go (the connected screen, or device selection).
 */
public class DeeplinkLaunchState extends ConnectionState {

    /**
     * All behaviour comes from ConnectionState; this class gives the deep-link launch its own
     * type.
     */
    public DeeplinkLaunchState(NodeState parent) {
        super(parent);
    }
}
