/*
 * Shows the user's email, name, gender and birth date, and forwards taps on its edit links and
 * skip button to a UserInfoPresenter. The base fragment gets the presenter through
 * createPresenter. onCreateView inflates and binds the views, so the bound fields are usable only
 * after it runs, and onViewCreated then wires the listeners. The presenter sends ready-made
 * strings back through refreshUserInfo. The skip button appears only when the fragment was created
 * after a successful sign-up.
 */
package co.cytero.videoapp.ui.userinfo.view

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
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.view.CyteroButton

private const val KEY_SIGN_UP_SUCCESS = "KEY_SIGN_UP_SUCCESS "

class UserInfoFragment: BasePresenteredFragment<MainRouter, IUserInfoPresenter>(), IUserInfoView, View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(signUpSuccess: Boolean): UserInfoFragment {
            return UserInfoFragment().apply {
                arguments = Bundle()
                val arguments = getArguments()
                arguments?.putBoolean(KEY_SIGN_UP_SUCCESS, signUpSuccess)
            }
        }
    }

    @BindView(R.id.email)
    lateinit var mEmail: TextView

    @BindView(R.id.name)
    lateinit var mName: TextView

    @BindView(R.id.gender)
    lateinit var mGender: TextView

    @BindView(R.id.birth_date)
    lateinit var mDateOfBirthday: TextView

    @BindView(R.id.btn_skip)
    lateinit var mSkip: CyteroButton

    /**
     * Passes this fragment in as the IUserInfoView, so the presenter can call refreshUserInfo on
     * it.
     */
    override fun createPresenter(): IUserInfoPresenter {
        return UserInfoPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_info, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.edit_email).setOnClickListener(this)
        view.findViewById<TextView>(R.id.edit_password).setOnClickListener(this)
        view.findViewById<TextView>(R.id.edit_details).setOnClickListener(this)
        mSkip.setOnClickListener(this)

        // A missing flag defaults to false, so the skip button stays hidden unless
        // newInstance(true) was used.
        mSkip.visibility = if(arguments?.getBoolean(KEY_SIGN_UP_SUCCESS, false) == true) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        // Ids other than the four wired in onViewCreated match no branch and do nothing.
        when(v.id) {
            R.id.edit_email -> {
                presenter.onEditEmailClicked()
            }
            R.id.edit_password -> {
                presenter.onEditPasswordClicked()
            }
            R.id.edit_details -> {
                presenter.onEditDetailsClicked()
            }
            R.id.btn_skip -> {
                presenter.onSkipClicked()
            }
        }
    }

    override fun refreshUserInfo(email: String, displayName: String, gender: String, dateOfBirth: String) {
        mEmail.setText(email)
        mName.setText(displayName)
        mGender.setText(gender)
        mDateOfBirthday.setText(dateOfBirth)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Only the change to visible is reported, so hiding the screen logs no analytics event.
        if(visible) {
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PROFILE))
        }
    }
}
