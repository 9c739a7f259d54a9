/*
 * Callbacks the presenter uses to report errors and successful saves.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

import co.cytero.videoapp.ui.base.IView

interface IEditPasswordView: IView {
    fun onDataSaved()
    fun showError(errorMessage: String?)
    fun clearError()
}
