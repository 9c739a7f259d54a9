/*
 * Presenter for the edit-details dialog: it loads the stored user info into an EditDetailsModel
 * and the view, tracks gender and date changes, and submits all fields to the repository. Gender
 * and birth date live only in the model and are re-rendered after each change, while the names are
 * pushed to the view once and read back on save. A successful save writes the new values back into
 * the session user info and closes the dialog. A failed save shows the server's error text when it
 * can be parsed.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.content.Context

import co.cytero.common.data.ErrorResponse
import co.cytero.common.data.IDataRepository
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.extensions.getParsedDateOfBirth
import co.cytero.videoapp.extensions.getParsedGender
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.util.DateUtils
import co.cytero.videoapp.util.Utils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Calendar

import javax.inject.Inject

import retrofit2.HttpException

class EditDetailsPresenter(val view: IEditDetailsView) : BasePresenter<MainRouter>(), IEditDetailsPresenter {

    @Inject
    lateinit var mDataRepository: IDataRepository

    /**
     * Locale-dependent format used only for display; the value stored in the session uses
     * DateUtils.USER_DETAILS_DATE_FORMAT instead.
     */
    private val mDateFormat: java.text.DateFormat =
        android.text.format.DateFormat.getDateFormat(CyteroApplication.getInstance() as Context)

    private var mModel: EditDetailsModel = EditDetailsModel()

    init {
        // Injection runs in the constructor, so mDataRepository is set before any save is
        // attempted.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        val userInfo = Session.getInstance().userInfo
        // With no user info in the session, the name fields are left unchanged and gender and date
        // render as null.
        userInfo?.let {
            mModel.mDateOfBirth = userInfo.getParsedDateOfBirth()
            mModel.mGender = userInfo.getParsedGender()

            view.refreshUserName(userInfo.firstName, userInfo.lastName)
        }
        this.refreshDateOfBirth()
        this.refreshGender()
    }

    /**
     * Called from view when "Save" button is pressed
     */
    override fun onSaveClicked(firstName: String, lastName: String) {
        view.clearError()
        view.showProgress()
        // A gender never chosen is sent as Unspecified, and that value is also stored in the
        // session.
        val gender = mModel.mGender ?: Gender.Unspecified
        val disposable = mDataRepository
            .changeUserDetailsDetails(firstName, lastName, gender, mModel.mDateOfBirth)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ changeUserDetailsResponse ->
                if (changeUserDetailsResponse.success) {
                    val userInfo = Session.getInstance().userInfo
                    userInfo?.let {
                        userInfo.firstName = firstName
                        userInfo.lastName = lastName
                        // A missing birth date is stored as null rather than a formatted string.
                        userInfo.dateOfBirth = mModel.mDateOfBirth?.time?.let {
                            DateUtils.USER_DETAILS_DATE_FORMAT.format(it)
                        }
                        userInfo.gender = gender.getApiValue()

                        // The user info object is changed in place and then passed back to the
                        // session.
                        Session.getInstance().setUserInfo(userInfo)
                    }
                    Utils.showStyledToast(
                        CyteroApplication.getInstance().getString(R.string.change_profile_successfully_changed)
                    )
                    view.onDataSaved()
                    view.hideProgress()
                } else {
                    view.hideProgress()
                }
            }, { throwable ->
                DPLog.e(throwable)
                // Only HTTP errors with a body show a message; any other failure is only logged
                // before progress is hidden.
                if (throwable is HttpException) {
                    throwable.response().errorBody()?.let { errorBody ->
                        val gson = Gson()
                        val error = try {
                            gson.fromJson<ErrorResponse>(errorBody.charStream(),
                                object : TypeToken<ErrorResponse>() {}.type)
                        } catch (e: JsonParseException) {
                            null
                        }
                        // msg is preferred over message, and "Failed" is used when both are null
                        // or the body could not be parsed.
                        val errorMessage = error?.msg ?: error?.message ?: "Failed"
                        view.showError(errorMessage)
                    }
                }
                view.hideProgress()
            })
        disposeOnDetached(disposable)
    }

    override fun onGenderSelected(gender: Gender) {
        mModel.mGender = gender
        refreshGender()
    }

    override fun onDateChangeClicked() {
        // With no stored date the picker opens on today.
        view.showDatePicker(mModel.mDateOfBirth ?: Calendar.getInstance())
    }

    override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        // A new Calendar keeps the current time of day; only year, month and day are replaced.
        if (mModel.mDateOfBirth == null) {
            mModel.mDateOfBirth = Calendar.getInstance()
        }
        mModel.mDateOfBirth?.set(year, month, dayOfMonth)
        refreshDateOfBirth()
    }

    private fun refreshGender() {
        // The enum ordinal is used as the spinner position, so the adapter's item order must match
        // the Gender declaration order.
        view.refreshGender(mModel.mGender?.selectedName, mModel.mGender?.ordinal)
    }

    private fun refreshDateOfBirth() {
        // A null date passes null, which leaves the birth date field empty.
        val dateOfBirth = mModel.mDateOfBirth?.timeInMillis?.let {
            mDateFormat.format(it)
        }
        view.refreshDateOfBirth(dateOfBirth)
    }
}
