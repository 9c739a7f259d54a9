/*
 * Async flow state that shows the first-time help card and then finishes. The help listener
 * callback records that the walkthrough was seen and passes the card on to CardManager.
 */
package tv.belsario.ui.cast.state.firsttime;

import tv.belsario.app.LocalPreferences;
import tv.belsario.ui.config.UiConfigProvider;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpContract;
import tv.belsario.utils.Logger;

public class FirstTimeState extends AsyncState implements FirstTimeHelpContract.Listener {

    public FirstTimeState(NodeState parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        // Either condition skips the card: a false walkthrough preference, which onHelpDismissed
        // writes, or a UI config that turns off first-time help.
        if (LocalPreferences.getShowWalkThrough() == false ||
                !UiConfigProvider.getInstance().shouldShowFirstTimeUserHelp()) {
            finish();
        } else {
            Logger.d(TAG, "First time user!");
            showCard();
        }

        return true;
    }

    // FirstTimeHelpContract.Listener
    @Override
    public void onHelpDismissed() {
        Logger.d(TAG, "[]");
        LocalPreferences.setShowWalkThrough(false);

        // Ownership is dropped before the card goes into the pending queue and before finish, so
        // this state no longer claims the card it gave away.
        ownsCard = false;

        // Before finishing the current state, hand the card over to the card manager.
        CardManager.getInstance().addPendingCard(card);

        // Finish the current state
        finish();
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        // With no card controller the card is not created, yet the method still returns true.
        if (CardManager.getInstance().getCardController() != null) {
            card = CardManager.getInstance().getCardController().createPresenter(this);
        }

        return true;
    }
}
