/*
 * Validates the three password inputs, then asks the data repository to change the password and
 * reports back to the view. A request runs only when all fields are non-empty and the new and
 * confirmation values match. On success the new password is saved to the session, a toast is shown
 * and the view is told to close. The repository is injected from the application component at
 * construction, and the subscription is handed to disposeOnDetached.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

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
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import retrofit2.HttpException

class EditPasswordPresenter(val view: IEditPasswordView) : BasePresenter<MainRouter>(), IEditPasswordPresenter {

    @Inject
    lateinit var mDataRepository: IDataRepository;

    init {
        CyteroApplication.getInstance()
            .appComponent
            .inject(this)
    }

    override fun onSaveClicked(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String
    ) {
        if (!checkInputData(currentPassword, newPassword, confirmPassword)) {
            return;
        }
        view.clearError();
        view.showProgress();
        // Results are delivered on the main thread because both callbacks touch the view.
        val disposable = mDataRepository.changePassword(currentPassword, newPassword)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response with success false shows nothing and only hides the progress.
                if (it.success) {
                    Session.getInstance().saveNewPassword(newPassword);
                    Utils.showStyledToast(CyteroApplication.getInstance().getString(R.string.change_password_successfully_changed))
                    view.onDataSaved()
                }
                view.hideProgress();
            }, { error->
                DPLog.e(error)
                // Only an HttpException shows a message; other failures just hide the progress.
                if (error is HttpException) {
                    // The server reports the failure reason in either "msg" or "message"
                    error.response().errorBody()?.let {
                        // Parse errors are caught so hideProgress below still runs.
                        val errorResponse = try {
                            Gson().fromJson<ErrorResponse?>(
                                it.charStream(),
                                object : TypeToken<ErrorResponse>() {}.type
                            )
                        } catch (e: JsonParseException) {
                            DPLog.e(e)
                            null
                        }
                        // Falls back to "Failed" when the body is not valid JSON, parses to null
                        // or has neither field.
                        view.showError(errorResponse?.let {
                            errorResponse.msg ?: errorResponse.message
                        } ?: "Failed");

                    }
                }
                // Runs on every error path, including when the error body is absent.
                view.hideProgress();
            })
        disposeOnDetached(disposable);
    }

    private fun checkInputData(
        currentPassword: String, newPassword: String,
        confirmPassword: String): Boolean {
        // Empty fields are checked first, so ("", "a", "b") reports all fields required, not a
        // mismatch.
        if (!currentPassword.isNotEmpty() || !newPassword.isNotEmpty() ||
            !confirmPassword.isNotEmpty()) {
            view.showError(CyteroApplication.getInstance().getString(R.string.change_password_all_fields_required))
            return false;
        }
        // Exact, case-sensitive comparison: ("old", "Abc", "abc") fails here.
        if (!newPassword.equals(confirmPassword)) {
            view.showError(CyteroApplication.getInstance().getString(R.string.change_password_password_dont_match));
            return false;
        }
        return true;
    }
}
