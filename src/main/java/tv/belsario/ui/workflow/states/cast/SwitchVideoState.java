package tv.belsario.ui.workflow.states.cast;

import tv.belsario.ui.card.switchvideo.SwitchVideoContract;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.finish.FinishState;
import tv.belsario.ui.manager.CardManager;

/**
 * Asks whether the video the screen plays is to make way for the one just sent: finishes on
 * confirm (its card handed on to the player), ends the flow on cancel.
 */
public class SwitchVideoState extends AsyncState implements SwitchVideoContract.Listener {

    public SwitchVideoState(NodeState parent) {
        super(parent);
    }

    @Override
    public boolean startNode(NodeState parent) {
        // If the base refuses to start, no card is shown.
        if (!super.startNode(parent)) {
            return false;
        }
        showCard();
        return true;
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // With no card controller, card is left as it was, yet the call still counts as success.
        if (CardManager.getInstance().getCardController() != null) {
            card = CardManager.getInstance().getCardController().createPresenter(this);
        }
        return true;
    }

    @Override
    public void onConfirm() {
        // Cleared before finish() so this state does not close the card it hands on.
        ownsCard = false;
        finish();
    }

    @Override
    public void onCancel() {
        // Cancelling ends the whole flow rather than going back.
        finishNode(new FinishState(this));
    }
}
