/*
 * Tracks the card a state shows, whether the state owns it, and its phase. After a successful
 * stop, finish or fail, hideCard marks the card HIDDEN, asks the card controller to remove it when
 * owned, and clears it. onFragment handles a dismissal callback: when this state's showing card is
 * the dismissed fragment, it marks the card DISMISSED and fails the state through closeCard.
 */
package tv.belsario.ui.flow.base;

import android.app.Fragment;

import tv.belsario.ui.layoutviews.FragmentCallback;
import tv.belsario.ui.layoutviews.LayoutCallback;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.utils.Logger;

public abstract class CardState extends ReceiverState implements FragmentCallback {

    enum CardPhase {
        SHOWING,
        HIDDEN,
        DISMISSED;


        @Override
        public String toString() {
            return String.format("%12s",this.name().substring(0,Math.min(this.name().length(),12)));
        }
    }

    protected boolean ownsCard;
    protected LayoutCallback card;
    protected CardPhase cardPhase;

    protected void setCardPhase(CardPhase newPhase) {
        cardPhase = newPhase;
        Logger.d(TAG, String.format("%s %s", cardPhase.name().toString(), this.describe()));
    }

    protected void closeCard() {
        fail();
    }


    @Override
    public void onFragment(Fragment fragment) {
        Logger.d(logTag, "cardWasDismissed(): User pressed the back button");

        // only process this if we were showing a card and it's not from some other state
        if ((card != null) && (cardPhase == CardPhase.SHOWING) && ((card == null) || (card == fragment))) {

            // The card is cleared before closeCard so that the hideCard run by onFail finds
            // nothing and does not try to remove a card that is already dismissed.
            if ((card != null) && isActive()) {
                Logger.d(logTag, "Dismissing card...");
                setCardPhase(CardPhase.DISMISSED);
                card = null;
            }

            closeCard();
        } else {
            Logger.d(logTag, "Got onDismissed when not showing -- perhaps my own hide command");
        }

    }

    /**
     * Show the current card.
     */
    protected boolean showCard() {

        // Returns true only when no card was set, after marking the phase SHOWING; ownsCard is set
        // to true either way.
        ownsCard = true;

        if (card == null) {
            setCardPhase(CardPhase.SHOWING);
            return true;
        }
        return false;
    }

    /**
     * Returns false when no card is held, so it can run on every stop, finish or fail and does
     * nothing the second time.
     */
    protected boolean hideCard() {

        if (card != null) {
            setCardPhase(CardPhase.HIDDEN);

            if (ownsCard && (CardManager.getInstance().getCardController() != null)) {
                CardManager.getInstance().getCardController().removeCard(card);
            }
            card = null;
            ownsCard = true;
            return true;
        }
        return false;
    }

    @Override
    protected boolean onStop() {
        if (super.onStop()) {
            hideCard();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFinish() {
        if (super.onFinish()) {
            hideCard();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFail() {
        if (super.onFail()) {
            hideCard();
            return true;
        }
        return false;
    }


}
