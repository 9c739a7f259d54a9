package co.cytero.videoapp.ui.util;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.util.LogTags;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Process-wide singleton keeping a stack of navigation states with the current state first.
 */
public class NavigationManager {

    private static final String TAG = LogTags.NAVIGATION;
    private static NavigationManager mInstance = new NavigationManager();

    /**
     * Head of the list is the current state; push and pop act on the head.
     */
    private LinkedList<State> mStateStack = new LinkedList<>();
    private StateChangedListener mStateChangedListener;

    private NavigationManager() {
    }

    public static NavigationManager getInstance() {
        return mInstance;
    }

    public State getCurrentState() {
        if (mStateStack.isEmpty()) {
            // Means there are no states yet
            return null;
        }
        return mStateStack.getFirst();
    }

    public State getPreviousState() {
        if (mStateStack.size() < 2) {
            // Means there are less then 2 states
            return null;
        }
        // Index 1 is the state just below the current one.
        return mStateStack.get(1);
    }

    public void setStateChangedListener(StateChangedListener stateChangedListener) {
        mStateChangedListener = stateChangedListener;
    }

    /*
     * State holders
     */

    private void pushState(State state) {
        mStateStack.push(state);
        DPLog.it(TAG, "Push state [%s], current stack %s", state, mStateStack);
        // The listener is told the new state and the one it now covers.
        sendStackChanged(state, getPreviousState());
    }

    /**
     * Remove last state from history.
     */
    public void popState() {
        if (!mStateStack.isEmpty()) {
            State poppedState = mStateStack.pop();
            DPLog.it(TAG, "Pop state [%s], current stack %s", poppedState, mStateStack);
            // After a pop the new state may be null when the stack became empty.
            sendStackChanged(getCurrentState(), poppedState);
        } else {
            DPLog.wt(TAG, "Navigation stack is empty");
        }
    }

    private void sendStackChanged(State newState, State previousState) {
        if (mStateChangedListener != null) {
            mStateChangedListener.onNavigationStateChanged(newState, previousState);
        }
    }

    /*
     * Helper methods, which make stack management less dependent.
     * They also make code more readable.
     */

    public void onContentMenuOpen() {
        // Content menu replaces the left menu, and only one content menu entry is kept.
        removeStates(State.LEFT_MENU);
        pushOnlyState(State.CONTENT_MENU);
    }

    public void onSearchQueryOpen() {
        pushState(State.SEARCH_QUERY);
    }

    public void onVideoInfoOpen() {
        pushOnlyState(State.INFO);
    }

    private void pushOnlyState(State state) {
        // Removes earlier copies so this state appears at most once, at the top.
        removeStates(state);
        pushState(state);
    }

    public void onChannelSelected() {
        pushState(State.VIDEOS);
    }

    /**
     * Called when fragment from main content was show which was
     * not specified in the above helpers
     */
    public void onUnspecifiedFragmentAdded() {
        pushState(State.OTHER);
    }

    public void onAdsPlaying() {
        pushState(State.ADS);
    }

    public void onLeftMenuToggle(boolean opened) {
        if (opened) {
            pushState(State.LEFT_MENU);
        } else {
            // Closing the menu removes it anywhere in the stack without notifying the listener.
            removeStates(State.LEFT_MENU);
        }
    }

    private void removeStates(State... states) {
        Iterator<State> stateIterator = mStateStack.iterator();
        while (stateIterator.hasNext()) {
            if (stateIterator.next().isOneOf(states)) {
                // Iterator removal avoids concurrent modification while scanning the list.
                stateIterator.remove();
            }
        }
    }

    /**
     * Called when we want stop search query screen and stay on video list
     */
    public void onSearchResultsDisplayed() {
        // Leaves a single VIDEOS entry on top in place of the search query.
        removeStates(State.VIDEOS, State.SEARCH_QUERY);
        pushState(State.VIDEOS);
    }

    public void onMovieInfoSelected() {
        pushState(State.MOVIE_INFO);
    }

    public interface StateChangedListener {
        void onNavigationStateChanged(
                NavigationManager.State newNavigationState,
                NavigationManager.State previousState);
    }

    public enum State {
        // Screen states
        LEFT_MENU,
        CONTENT_MENU,
        SEARCH_QUERY, // On this state we show search query
        INFO, // On this state we display channel or video info

        // Views
        VIDEOS, // Fragment with videos is shown
        ADS,

        // Information View
        MOVIE_INFO,
        OTHER;

        public boolean isOneOf(State... states) {
            for (State state : states) {
                if (state == this) {
                    return true;
                }
            }
            return false;
        }
    }
}
