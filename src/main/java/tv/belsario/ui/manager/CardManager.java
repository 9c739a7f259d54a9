package tv.belsario.ui.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.belsario.ui.layoutviews.LayoutCallback;
import tv.belsario.utils.Logger;

/**
 * Manage the current activity that is managing the cards
 * user has engaged with, and the cards waiting to be registered with it
 */
public class CardManager {

    /**
     * Lazy singleton without synchronization; intended to be used from a single thread.
     */
    private static CardManager instance = null;

    // Card controlling the current card lifecycle, usually an Activity
    private WeakReference<CardBinder> cardController;

    // Launching activity
    private WeakReference<Activity> launchingActivity;

    public final String TAG = CardManager.class.getSimpleName();

    /**
     * List of cards waiting to be registered with the card controller
     */
    private ArrayList<LayoutCallback> pendingCards;

    // Private constructor to enable only getInstance
    private CardManager() {

        // Diagnostics
        log("Initializing CardManager");

        pendingCards = new ArrayList<>(6);
    }

    public static CardManager getInstance() {
        if( instance == null ) {
            instance = new CardManager();
        }
        return instance;
    }

    // ----------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------

    private void log(String message) {
        // The appended toString() adds controller and activity state to every diagnostic message.
        Logger.d(TAG, "\n-----------------------------\n" + message + toString());
    }

    // ----------------------------------------------------------------------
    // Public methods
    // ----------------------------------------------------------------------

    public void setLaunchingActivity(Activity activity) {
        launchingActivity = new WeakReference<>(activity);

        // Diagnostics
        log("Set launching activity");
    }

    public void addPendingCard(LayoutCallback card) {
        pendingCards.add(card);
    }

    public void setCardController(CardBinder cardController) {
        this.cardController = new WeakReference<>(cardController);

        // Automatically set launching activity to the card controller (activity)
        if(cardController instanceof Activity) {
            // A controller that is an Activity also replaces any earlier launching activity.
            launchingActivity = new WeakReference<>((Activity)cardController);
        }

        // Diagnostics
        log("Set card controller");
    }

    public Activity getLaunchingActivity() {
        return (launchingActivity != null) ? launchingActivity.get() : null;
    }

    public CardBinder getCardController() {
        // Returns null if no controller was ever set or once it is collected.
        return (this.cardController != null) ? this.cardController.get() : null;
    }

    public void registerPendingCards() {
        CardBinder controller = getCardController();
        if(controller == null) {
            // No live controller: keep the pending cards for a later registration.
            return;
        }
        for( LayoutCallback c : pendingCards) {
            controller.createPresenter(c);
        }
        // Pending cards are cleared only after they were bound to the controller.
        pendingCards.clear();
    }

    public void finishLaunchingActivity() {
        if(cardController != null && cardController.get() != null) {
            ((Activity)cardController.get()).finish();
        }
    }

    @Override
    public String toString() {

        StringBuilder s = new StringBuilder();
        s.append("\n-----------------------------\n");
        s.append("Card Controller = ").append((cardController != null && cardController.get() != null)
                ? cardController.get().toString() :
                "NULL");

        s.append("\nLaunching Activity = ").append((launchingActivity != null && launchingActivity.get() != null)
                ? launchingActivity.get().toString() :
                "NULL");

        s.append("\n-----------------------------");
        return s.toString();
    }
}
