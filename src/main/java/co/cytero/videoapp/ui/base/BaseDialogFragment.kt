/*
 * Base dialog fragment that tracks whether its screen is really visible and collects Rx
 * subscriptions to dispose on detach. Every hook that can change visibility calls
 * refreshVisibility, which recomputes isScreenVisible and calls onVisibilityChanged only when the
 * result flips. Analytics screen events go through setScreenSelection, which skips repeats until
 * the fragment turns invisible.
 */
package co.cytero.videoapp.ui.base

import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup

import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.ScreenSelection

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseDialogFragment : DialogFragment() {
    private var mCompositeDisposable: CompositeDisposable? = null

    private var prevScreenSelection: ScreenSelection? = null
    /**
     * Setting this re-evaluates visibility at once, so outside code can report its container being
     * shown or hidden.
     */
    var containerVisibility = true
        set(value) {
            field = value
            refreshVisibility()
        }

    private var prevVisibility: Boolean = false

    fun disposeOnDetach(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it, so a fresh one is made
        // after a detach.
        if (mCompositeDisposable == null || mCompositeDisposable?.isDisposed!!) {
            mCompositeDisposable = CompositeDisposable()
        }

        mCompositeDisposable?.add(disposable)
    }

    override fun onDetach() {
        mCompositeDisposable?.dispose()
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-reads container visibility from the parent view before refreshing.
        containerVisibility = (view?.parent as ViewGroup).visibility == View.VISIBLE
        refreshVisibility()
    }

    override fun onPause() {
        super.onPause()
        refreshVisibility()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        refreshVisibility()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        refreshVisibility()
    }

    private fun refreshVisibility() {
        val currentVisibility = isScreenVisible()
        // prevVisibility starts false, so the first true result fires onVisibilityChanged(true),
        // and repeated equal results do nothing.
        if (prevVisibility != currentVisibility) {
            onVisibilityChanged(currentVisibility)
            prevVisibility = currentVisibility
        }
    }

    protected open fun onVisibilityChanged(visible: Boolean) {
        if (!visible) {
            prevScreenSelection = null
        }
    }

    fun isScreenVisible() = userVisibleHint && isResumed && containerVisibility && !isHidden

    fun setScreenSelection(screenSelection: ScreenSelection) {
        if (prevScreenSelection == null || !prevScreenSelection!!.isSame(screenSelection)) {
            AnalyticsHelper.goingToScreen(screenSelection)
            prevScreenSelection = screenSelection
        }
    }
}
