/*
 * Declares the save action a password-editing view forwards with its three inputs.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IEditPasswordPresenter: IPresenter<MainRouter> {
    fun onSaveClicked(currentPassword: String, newPassword: String, confirmPassword: String)
}
