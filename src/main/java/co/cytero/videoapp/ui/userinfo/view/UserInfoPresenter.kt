/*
 * Feeds the user-info screen from the Session's user stream and turns its taps into MainRouter
 * navigation. On attach it subscribes to user changes. It formats each User into four strings on
 * the main thread and calls refreshUserInfo on the view. The subscription is disposed on detach.
 * Each edit tap replaces the current fragment with its editor, and skip runs the router's back
 * action.
 */
package co.cytero.videoapp.ui.userinfo.view

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.User
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.extensions.getParsedDateOfBirth
import co.cytero.videoapp.extensions.getParsedGender
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsFragment
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailFragment
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.text.DateFormat

import javax.inject.Inject

private const val EMPTY_VALUE = "------"

class UserInfoPresenter(val view: IUserInfoView): BasePresenter<MainRouter>(), IUserInfoPresenter {

    @Inject
    lateinit var cacheRepository: ICacheRepository

    /**
     * Uses the date format set by the device's locale settings, taken from the application
     * context.
     */
    private var mDateFormat: DateFormat = android.text.format.DateFormat.getDateFormat(CyteroApplication.getInstance())

    init {
        // Injection runs in the constructor, so cacheRepository is set before any lifecycle call.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onAttached() {
        super.onAttached()

        val disposable = Session.getInstance().onUserInfoChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Consumer<User> {
                    override fun accept(user: User) {
                        // Email passes through unchanged. An empty name or gender, or a birth date
                        // that parses to null, is shown as the EMPTY_VALUE placeholder.
                        val email = user.email
                        val displayName = if(user.displayName.isNotEmpty()) user.displayName else EMPTY_VALUE
                        val gender = if(user.getParsedGender().selectedName.isNotEmpty()) user.getParsedGender().selectedName else EMPTY_VALUE
                        // The calendar's millisecond value goes to DateFormat.format, which
                        // accepts a Number.
                        val dateOfBirth = if(user.getParsedDateOfBirth() != null) mDateFormat.format(user.getParsedDateOfBirth()?.timeInMillis) else EMPTY_VALUE

                        view.refreshUserInfo(
                                email,
                                displayName,
                                gender,
                                dateOfBirth)
                    }
                })

        disposeOnDetached(disposable)
    }

    override fun onEditEmailClicked() {
        // The safe call makes each tap do nothing while no router is attached.
        router?.replaceToFragment(EditEmailFragment.newInstance())
    }

    override fun onEditPasswordClicked() {
        router?.replaceToFragment(EditPasswordFragment.newInstance())
    }

    override fun onEditDetailsClicked() {
        router?.replaceToFragment(EditDetailsFragment.newInstance())
    }

    override fun onSkipClicked() {
        router?.executeBackAction()
    }
}
