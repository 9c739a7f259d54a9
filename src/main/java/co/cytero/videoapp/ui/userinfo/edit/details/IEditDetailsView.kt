/*
 * Calls the edit-details presenter makes on its screen: error display, name, gender and birth-date
 * refreshes, a date picker, and notice that saving finished.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import co.cytero.videoapp.ui.base.IView

import java.util.Calendar

interface IEditDetailsView : IView {
    fun clearError()
    fun showError(errorMessage: String?)
    fun refreshUserName(firstName: String?, lastName: String?)
    fun refreshGender(gender: String?, position: Int?)
    fun refreshDateOfBirth(dateOfBirth: String?)
    fun onDataSaved()
    fun showDatePicker(calendar: Calendar)
}
