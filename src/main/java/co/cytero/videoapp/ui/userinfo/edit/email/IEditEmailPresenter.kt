/*
 * Presenter contract for the change-email dialog: it receives the three form fields on save.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IEditEmailPresenter : IPresenter<MainRouter> {
    fun onSaveClicked(email: String, retypeEmail: String, password: String)
}
