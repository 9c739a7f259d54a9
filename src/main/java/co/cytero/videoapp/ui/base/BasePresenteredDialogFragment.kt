/*
 * Dialog fragment base that binds a presenter to the fragment lifecycle and shows a blocking
 * progress dialog. The presenter is created lazily, attached in onAttach and given the activity's
 * router when there is one, then detached and stripped of the router in onDetach. Visibility flips
 * are forwarded to the presenter, and on MainActivity toolbar clicks reach onToolbarViewClicked
 * while attached.
 */
package co.cytero.videoapp.ui.base

import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color.TRANSPARENT
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.viewmodels.ToolbarViewModel

abstract class BasePresenteredDialogFragment<R : IRouter, T : IPresenter<R>> : BaseDialogFragment(), IView {
    private var mPresenter: T? = null

    val presenter: T
        get() {
            // The first read, normally in onAttach, calls createPresenter, and later reads return
            // the same instance.
            if (mPresenter == null) {
                mPresenter = createPresenter()
            }
            return mPresenter!!
        }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // This must run before the subscription below is added, since onAttached replaces the
        // attach scope that the subscription goes into.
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

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // The dialog fills the width, wraps its height and resizes when the soft keyboard
            // opens.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDetach() {
        super.onDetach()
        presenter.onDetached()
        presenter.router = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewCreated()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)

        // The presenter gets userVisibleHint && isResumed instead of the visible argument, so
        // container visibility and hidden state do not reach it.
        presenter.changeVisibility(userVisibleHint && isResumed)
    }

    abstract fun createPresenter(): T
    open fun onToolbarViewClicked(viewId: Int) {}

    private var progressDialog: Dialog? = null

    override fun showProgress() {
        // A dialog that is already showing is kept. Otherwise a new untitled, non-cancelable
        // dialog with a transparent background is built and shown.
        if (progressDialog != null && progressDialog!!.isShowing) {
            return
        }

        progressDialog = Dialog(context)
        progressDialog!!.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.progress_dialog)
            getWindow().setBackgroundDrawable(ColorDrawable(TRANSPARENT))
            setCancelable(false)
            show()
        }
    }

    override fun hideProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }
}
