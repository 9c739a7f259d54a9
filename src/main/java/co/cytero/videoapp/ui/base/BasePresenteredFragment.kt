/*
 * Fragment base with the same presenter wiring as the dialog variant. The presenter is created
 * lazily via createPresenter, attached with the router in onAttach, and detached with the router
 * released in onDetach, and visibility is forwarded through changeVisibility. It also passes back
 * presses to the presenter and leaves showProgress and hideProgress empty.
 */
package co.cytero.videoapp.ui.base

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.view.View

import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.viewmodels.ToolbarViewModel

abstract class BasePresenteredFragment<R : IRouter, T : IPresenter<R>> : BaseFragment(), IView {
    private var mPresenter: T? = null

    val presenter: T
        get() {
            if (mPresenter == null) {
                mPresenter = createPresenter()
            }
            return mPresenter!!
        }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        presenter.onAttached()
        activity?.apply {
            if (this is IRouterActivity<*>) {
                presenter.router = this.router as R
            }
            if (this is MainActivity) {
                presenter.disposeOnDetached(ViewModelProviders.of(this).get(ToolbarViewModel::class.java)
                        .onToolbarViewClicked()
                        .subscribe { viewId: Int? -> onToolbarViewClicked(viewId!!) })
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // This runs after super.onDetach, so the fragment's own disposables are gone before the
        // presenter's attach scope is disposed.
        presenter.onDetached()
        presenter.router = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewCreated()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)

        presenter.changeVisibility(userVisibleHint && isResumed)
    }

    fun onBackPressed(): Boolean {
        // A true result means the presenter consumed the back press. The base presenter returns
        // false.
        return presenter.onBackPressed()
    }

    abstract fun createPresenter(): T
    open fun onToolbarViewClicked(viewId: Int) {}
    override fun showProgress() {

    }

    override fun hideProgress() {

    }
}
