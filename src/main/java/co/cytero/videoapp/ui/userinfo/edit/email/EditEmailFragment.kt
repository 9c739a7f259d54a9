/*
 * Dialog for changing the user's email, acting as the view for `EditEmailPresenter`.
 * `onCreateView` inflates the layout and binds the four text fields and the error label.
 * `onViewCreated` then attaches the save button. A save click hides the keyboard and passes the
 * new email, its retyped copy and the password to the presenter. The presenter reports back
 * through `refreshCurrentEmail`, `clearError`, `showError` and `onDataSaved`, and the last of
 * these closes the dialog.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.Screen
import co.cytero.core.util.ScreenSelection
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredDialogFragment
import co.cytero.videoapp.util.Utils

class EditEmailFragment : BasePresenteredDialogFragment<MainRouter, IEditEmailPresenter>(), IEditEmailView, View.OnClickListener {
    @BindView(R.id.error) lateinit var mError: TextView
    @BindView(R.id.current_email) lateinit var mCurrenEmail: TextView

    @BindView(R.id.email) lateinit var mEmail: TextView
    @BindView(R.id.retype_email) lateinit var mRetypeEmail: TextView
    @BindView(R.id.password)lateinit var  mPassword:TextView

    companion object {

        @JvmStatic
        fun newInstance(): EditEmailFragment {
            return EditEmailFragment()
        }
    }

    override fun createPresenter(): IEditEmailPresenter {
        // The presenter receives this fragment as its view, so its callbacks land on the methods
        // below.
        return EditEmailPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_change_email, container, false)
        // Binding here fills the lateinit fields; reading any of them before `onCreateView` has
        // run throws.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The save button is looked up directly rather than bound, and this fragment handles its
        // click.
        view.findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_save -> {
                // The keyboard is hidden only when some view in the layout has focus.
                view?.findFocus()?.let { Utils.hideKeyboard(it) }
                presenter.onSaveClicked(mEmail.text.toString(),mRetypeEmail.text.toString(),mPassword.text.toString())
            }
        }
    }

    override fun refreshCurrentEmail(email: String) {
        mCurrenEmail.text = email
    }

    override fun clearError() {
        mError.text = ""
    }

    override fun showError(errorMessage: String?) {
        // The error colour is applied on every call, while `clearError` only empties the text.
        mError.setTextColor(resources.getColor(R.color.error))
        mError.text=errorMessage
    }

    override fun onDataSaved() {
        dismiss()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // A screen event is recorded each time the dialog becomes visible, not when it is
            // hidden.
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PROFILE_EDIT_EMAIL))
        }
    }
}
