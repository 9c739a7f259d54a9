/*
 * Holds an on/off info state as a stream: setInfoActiveState pushes values and onInfoActiveState
 * exposes them.
 */
package co.cytero.videoapp.viewmodels

import android.arch.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class VideosViewModel : ViewModel() {

    /**
     * A BehaviorSubject gives each new subscriber the latest value at once, which is false before
     * any call to set.
     */
    private val infoActiveState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun onInfoActiveState(): Observable<Boolean> = infoActiveState

    fun setInfoActiveState(active: Boolean) {
        infoActiveState.onNext(active)
    }
}
