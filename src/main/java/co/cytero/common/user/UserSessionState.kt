package co.cytero.common.user

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * App-wide signed-in state; each change is published together with the state before it.
 */
object UserSessionState {

    /**
     * prevUserstate is null for the first change ever published.
     */
    data class UserStateChange(val currentUserState: UserState, val prevUserstate: UserState?)

    /**
     * Starts empty, so subscribers get nothing until the first setUserState.
     */
    private val mStateSubject = BehaviorSubject.create<UserStateChange>()

    @JvmStatic
    @Synchronized
    fun setUserState(state: UserState) {
        /**
         * Synchronized, so two concurrent setters cannot report the same previous state.
         */
        mStateSubject.onNext(UserStateChange(state, mStateSubject.value?.currentUserState))
    }

    /**
     * A new subscriber gets the latest change at once.
     */
    @JvmStatic
    fun onUserStateChanged(): Observable<UserStateChange> = mStateSubject
}
