/*
 * Checks the change-email form and sends the change through the injected repository. On success it
 * stores the new email in the session, shows a toast and tells the view to close. When the server
 * rejects the change, the message is read from the HTTP error body. The subscription is registered
 * with `disposeOnDetached`, and the dependency injection in `init` must run before `onSaveClicked`
 * can reach `mDataRepository`.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import co.cytero.common.data.ErrorResponse
import co.cytero.common.data.IDataRepository
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.util.Utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import retrofit2.HttpException

class EditEmailPresenter(val view: IEditEmailView) : BasePresenter<MainRouter>(), IEditEmailPresenter {
    @Inject lateinit var mDataRepository: IDataRepository

    init {
        // Fills `mDataRepository`; without it, the lateinit field throws on first use.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // The current email is shown only when the session holds user info.
        Session.getInstance().getUserInfo()?.let {
            view.refreshCurrentEmail(it.email)
        }
    }

    override fun onSaveClicked(email: String, retypeEmail: String, password: String) {
        if(!checkInputData(email,retypeEmail,password)) {
            return;
        }
        // The error left by an earlier attempt is cleared before the spinner appears.
        view.clearError()
        view.showProgress()

        disposeOnDetached(mDataRepository.changeEmail(email, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // When `success` is false, the progress is hidden but no error is shown and
                    // the dialog stays open.
                    if (it.success) {
                        Session.getInstance().saveNewEmail(email)
                        val successString=CyteroApplication.getInstance().getString(R.string.change_email_successfully_changed)
                        Utils.showStyledToast(successString)

                        view.onDataSaved()
                    }
                    view.hideProgress()
                }, {
                    DPLog.e(it)
                    // Errors that are not HTTP errors are only logged, and the progress is hidden
                    // without a message.
                    if (it is HttpException) {
                        // An HTTP error without a body shows no message.
                        it.response().errorBody()?.let {
                            val errRes = try {
                                Gson().fromJson<ErrorResponse>(it.charStream(), object : TypeToken<ErrorResponse>() {

                                }.type)
                            } catch (e: Exception) {
                                DPLog.e(e)
                                null
                            }
                            // Falls back to "Failed" when the body cannot be parsed, parses to null or has no msg.
                            view.showError(errRes?.msg ?: "Failed")
                        }
                    }
                    view.hideProgress()
                }))
    }

    private fun checkInputData(email: String, retypeEmail: String, password: String): Boolean {
        // The parameters are non-null, so this only rejects empty strings, and input made only of
        // spaces passes.
        if(email.isNullOrEmpty() || retypeEmail.isNullOrEmpty() || password.isNullOrEmpty()) {
            view.showError(CyteroApplication.getInstance().getString(R.string.change_email_all_fields_required))
            return false
        }
        if(email!=retypeEmail) {
            view.showError(CyteroApplication.getInstance().getString(R.string.change_email_email_dont_match))
            return false
        }
        return true
    }
}
