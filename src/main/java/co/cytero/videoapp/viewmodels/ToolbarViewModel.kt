/*
 * Turns clicks on toolbar views into a stream of view ids: callers pass the clicked view to
 * onViewClicked, and subscribers to onToolbarViewClicked receive its id.
 */
package co.cytero.videoapp.viewmodels

import android.arch.lifecycle.ViewModel
import android.view.View

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ToolbarViewModel : ViewModel() {

    /**
     * A PublishSubject replays nothing, so subscribers see only clicks made after they subscribe.
     */
    private val toolbarViewClickedSubject: PublishSubject<Int> = PublishSubject.create()

    fun onViewClicked(view: View) {
        toolbarViewClickedSubject.onNext(view.id)
    }

    fun onToolbarViewClicked(): Observable<Int> {
        return toolbarViewClickedSubject
    }
}
