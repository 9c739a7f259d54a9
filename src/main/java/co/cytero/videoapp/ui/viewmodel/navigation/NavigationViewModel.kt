/*
 * Tracks which screen or overlay is in front by keeping a stack of NavigationState values, newest
 * at the head. Each on… event either pushes a state or first removes older copies so that a state
 * appears only once. Every change to the top is published twice through LiveData: as a
 * NavigationStateChange in lastChange and as the new top in currentState. Because postValue hands
 * values to the main thread later, an observer may see only the latest of several quick changes.
 */
package co.cytero.videoapp.ui.viewmodel.navigation

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.cytero.core.util.DPLog
import co.cytero.videoapp.util.LogTags

import java.util.LinkedList

class NavigationViewModel : ViewModel() {
    val TAG = LogTags.NAVIGATION

    /**
     * LinkedList.push and peek work at the head, so index 0 is the current state and index 1 the
     * one beneath it.
     */
    private val stateStack = LinkedList<NavigationState>()

    val lastChange = MutableLiveData<NavigationStateChange>()
    val currentState = MutableLiveData<NavigationState>()

    /**
     * Returns the entry under the top, or null when fewer than two states are stacked.
     */
    val prevNavigationState : NavigationState?
        get() {
            if (stateStack.size > 1) {
                return stateStack[1]
            }

            return null
        }

    val currentNavigationState : NavigationState?
        get() {
            if (!stateStack.isEmpty()) {
                return stateStack.peek()
            }

            return null
        }

    fun isLeftMenuOpened() : Boolean {
        return isCurrentState(NavigationState.LEFT_MENU)
    }

    fun pushState(state: NavigationState) {
        // Read before pushing, so the reported change runs from the old top (null on an empty
        // stack) to the new state.
        val oldState = stateStack.peek()
        stateStack.push(state)
        val change = NavigationStateChange(oldState, state)
        DPLog.dtrace(0, "pushState: %s", change)
        lastChange.postValue(change)
        currentState.postValue(state)
    }

    fun getCurrentNavigationStateValue() : NavigationState? {
        return currentNavigationState
    }

    /**
     * Removes every existing copy first, so the state ends up once and on top; for example,
     * [VIDEOS, INFO, LEFT_MENU] becomes [INFO, VIDEOS, LEFT_MENU], reported as VIDEOS → INFO.
     */
    private fun pushOnlyState(state: NavigationState) {
        removeStates(state)
        pushState(state)
    }

    fun popStateIfEquals(state: NavigationState) {
        if (isCurrentState(state)) {
            popState()
        }
    }

    fun isStackEmpty() : Boolean {
        return stateStack.isEmpty()
    }

    /**
     * The stack must not be empty, because LinkedList.pop throws on an empty list; after popping
     * the last entry, current is null.
     */
    fun popState() {
        val popped = stateStack.pop()
        val currentState = stateStack.peek()
        val change = NavigationStateChange(popped, currentState)
        DPLog.dtrace(4, "popState: %s", change)
        lastChange.postValue(change)
        this.currentState.postValue(currentState)
    }

    /**
     * Keeps only the bottom entry; the change has no previous state, and on an empty stack both
     * values are null.
     */
    fun resetStates() {
        while (stateStack.size > 1) {
            stateStack.pop()
        }

        val currentState = stateStack.peek()

        DPLog.it(TAG, "resetStates, last is: %s", currentState)

        lastChange.postValue(NavigationStateChange(null, currentState))
        this.currentState.postValue(currentState)
    }

    fun isCurrentState(state: NavigationState) : Boolean {
        return currentNavigationState == state
    }

    fun onMoviesSearchResultsDisplayed() {
        val states = arrayOf(NavigationState.VIDEOS, NavigationState.SEARCH_QUERY)
        removeStates(*states)
        pushState(NavigationState.SEARCH_QUERY)
    }

    fun onSearchResultsDisplayed() {
        removeStates(NavigationState.VIDEOS, NavigationState.SEARCH_QUERY)
        pushState(NavigationState.VIDEOS)
    }

    /**
     * Clears LEFT_MENU together with any older CONTENT_MENU before pushing, so the content menu
     * sits directly over whatever was under the left menu.
     */
    fun onContentMenuOpen() {
        removeStates(NavigationState.LEFT_MENU)
        pushOnlyState(NavigationState.CONTENT_MENU)
    }

    private fun removeStates(vararg states: NavigationState) {
        DPLog.checkpoint()
        // Removes every occurrence of each given state, not just the top one, and publishes no
        // change of its own.
        stateStack.removeAll(states)
    }

    fun onMovieInfoSelected() {
        pushState(NavigationState.MOVIE_INFO)
    }

    fun onAddMomentFragmentAdded() {
        pushState(NavigationState.ADD_MOMENT)
    }

    fun onShareMomentFragmentAdded() {
        pushState(NavigationState.SHARE_MOMENT)
    }

    fun onChannelDetailsFragmentAdded() {
        pushState(NavigationState.CHANNEL_DETAILS)
    }

    fun onSubscribeScreenFragmentAdded() {
        pushState(NavigationState.SUBSCRIBE_SCREEN)
    }

    fun onUnspecifiedFragmentAdded() {
        pushState(NavigationState.OTHER)
    }

    fun onAdsPlaying() {
        pushState(NavigationState.ADS)
    }

    fun onSearchQueryOpen() {
        pushState(NavigationState.SEARCH_QUERY)
    }

    fun onVideoInfoOpen() {
        pushOnlyState(NavigationState.INFO)
    }

    fun onLiveEventInactiveOpen() {
        pushOnlyState(NavigationState.LIVE_EVENT_INACTIVE)
    }

    fun onChannelSelected() {
        pushState(NavigationState.VIDEOS)
    }

    fun onFragmentStackCreated() {
        removeStates(NavigationState.LEFT_MENU)
        pushOnlyState(NavigationState.PROFILE)
    }

    /**
     * Opening pushes LEFT_MENU unless it is already on top; closing acts only when LEFT_MENU is on
     * top.
     */
    fun toggleLeftMenu(opening: Boolean) {
        DPLog.dt(TAG, "Toggle left menu: [%s]", opening)
        if (opening) {
            //OPEN
            if (!isCurrentState(NavigationState.LEFT_MENU)) {
                pushState(NavigationState.LEFT_MENU)
            }
        } else {
            //CLOSE
            DPLog.dt(TAG, "Current state: [%s]", currentNavigationState)
            if (isCurrentState(NavigationState.LEFT_MENU)) {
                // Drops every LEFT_MENU entry in the stack, then reports the step from LEFT_MENU
                // to the new top, which can be null.
                removeStates(NavigationState.LEFT_MENU)
                val currentState = stateStack.peek()
                val change = NavigationStateChange(NavigationState.LEFT_MENU, currentState)
                DPLog.it(TAG, "Close left menu: %s", change)
                lastChange.postValue(change)
                this.currentState.postValue(currentState)
            }
        }
    }
}
