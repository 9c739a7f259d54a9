/*
 * View callbacks the change-email presenter uses for errors, success and the current email.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import co.cytero.videoapp.ui.base.IView

interface IEditEmailView : IView {
    fun clearError()
    fun showError(errorMessage: String?)
    fun onDataSaved()
    fun refreshCurrentEmail(email: String)
}
