/*
 * Base fragment with the same visibility tracking and detach-time Rx disposal as
 * BaseDialogFragment, plus an optional fading loading indicator. Visibility-affecting lifecycle
 * calls funnel into refreshVisibility, which calls onVisibilityChanged only when isScreenVisible
 * changes. Subclasses opt into the indicator by overriding getLoadingProgressView.
 */
package co.cytero.videoapp.ui.base

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup

import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.ScreenSelection
import co.cytero.videoapp.util.AnimUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {
    private var mCompositeDisposable: CompositeDisposable? = null

    private var prevScreenSelection: ScreenSelection? = null
    var containerVisibility = true
        set(value) {
            field = value
            refreshVisibility()
        }

    private var prevVisibility: Boolean = false

    fun disposeOnDetach(disposable: Disposable) {
        // The composite is recreated when it is null or already disposed, because a disposed
        // composite would dispose new items immediately.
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
        if (prevVisibility != currentVisibility) {
            onVisibilityChanged(currentVisibility)
            prevVisibility = currentVisibility
        }
    }

    protected open fun onVisibilityChanged(visible: Boolean) {
        if (!visible) {
            // Forgetting the last selection makes the next setScreenSelection after the screen
            // returns log again, even for the same screen.
            prevScreenSelection = null
        }
    }

    /**
     * All four must hold. For example, a resumed fragment with a true user-visible hint whose
     * container is GONE still counts as not visible.
     */
    fun isScreenVisible() = userVisibleHint && isResumed && containerVisibility && !isHidden

    fun setScreenSelection(screenSelection: ScreenSelection) {
        // A selection that isSame as the last one logged is not sent to AnalyticsHelper again.
        if (prevScreenSelection == null || !prevScreenSelection!!.isSame(screenSelection)) {
            AnalyticsHelper.goingToScreen(screenSelection)
            prevScreenSelection = screenSelection
        }
    }

    open fun showLoadingProgress() {
        // Nothing animates when the fragment is not added or has no progress view.
        if (isAdded) {
            getLoadingProgressView()?.let {
                AnimUtil.showWithFade(it)
            }
        }
    }

    open fun hideLoadingProgress() {
        if (isAdded) {
            getLoadingProgressView()?.let {
                AnimUtil.hideWithFade(it)
            }
        }
    }

    protected open fun getLoadingProgressView(): View? {
        return null
    }
}
