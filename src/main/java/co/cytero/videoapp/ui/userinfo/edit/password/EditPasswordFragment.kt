/*
 * Shows the change-password dialog: it inflates the form, binds its four text views and forwards
 * the save click to the presenter with the three field values. The presenter answers through
 * clearError, showError and onDataSaved, so validation and the network call stay outside this
 * class. ButterKnife binding in onCreateView must run before onClick or showError touch the
 * fields. Becoming visible logs the screen to analytics.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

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

import kotlin.jvm.JvmStatic

class EditPasswordFragment : BasePresenteredDialogFragment<MainRouter, IEditPasswordPresenter>(), IEditPasswordView, View.OnClickListener {

    @BindView(R.id.current_password)
    lateinit var mCurrentPassword: TextView;
    @BindView(R.id.new_password)
    lateinit var mNewPassword: TextView;
    @BindView(R.id.confirm_password)
    lateinit var mConfirmPassword : TextView;
    @BindView(R.id.error)
    lateinit var mError: TextView;

    override fun createPresenter(): IEditPasswordPresenter = EditPasswordPresenter(this);

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(co.cytero.videoapp.R.layout.fragment_user_change_password, container, false);
        // Fills the lateinit fields; touching them before this throws
        // UninitializedPropertyAccessException.
        ButterKnife.bind(this, view)
        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        // Wired here after binding; onClick routes it by id.
        view.findViewById<TextView>(R.id.btn_save).setOnClickListener(this);
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_save -> {
                // Hides the soft keyboard from whichever view holds focus; skipped when none does.
                view?.findFocus()?.let { Utils.hideKeyboard(it) }
                presenter.onSaveClicked(mCurrentPassword.text.toString(), mNewPassword.text.toString(), mConfirmPassword.text.toString());
            }
        }
    }

    override fun clearError() {
        mError.text = ""
    }

    override fun showError(errorMessage: String?) {
        mError.setTextColor(resources.getColor(R.color.error));
        mError.text = errorMessage;

        // Every error wipes all three fields, so after a mismatch the user retypes each password.
        mCurrentPassword.text = "";
        mNewPassword.text = ""
        mConfirmPassword.text = "";
    }

    override fun onDataSaved() {
        // Closes the dialog only after the presenter reports a successful change.
        dismiss()
    }

    companion object {
        @JvmStatic
        fun newInstance() = EditPasswordFragment();
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PROFILE_EDIT_PASSWORD))
        }
    }
}
