package tv.belsario.ui.workflow.states.cast.player;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.workflow.states.cast.CastState;

/** Base of the states that play a video on the connected screen. */
public class PlayerBaseState extends CastState implements SyncMessageEmitter.SyncMessageReceiver {

    public PlayerBaseState(NodeState parent) {
        super(parent);
    }

    /** A message from the screen; the player states act on the ones they know. */
    @Override
    public void onReceive(SyncMessage syncMessage) {
    }
}
