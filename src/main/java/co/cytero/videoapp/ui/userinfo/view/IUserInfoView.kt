/*
 * Declares the one call a presenter uses to push formatted user details into the user-info screen.
 */
package co.cytero.videoapp.ui.userinfo.view

import co.cytero.videoapp.ui.base.IView

interface IUserInfoView: IView {

    fun refreshUserInfo(email: String,
                        displayName: String,
                        gender: String,
                        dateOfBirth: String)

}
