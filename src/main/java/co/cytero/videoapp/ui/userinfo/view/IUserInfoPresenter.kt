/*
 * Declares the taps the user-info screen forwards to its presenter, which navigates through a
 * MainRouter.
 */
package co.cytero.videoapp.ui.userinfo.view

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IUserInfoPresenter: IPresenter<MainRouter> {

    fun onEditEmailClicked()

    fun onEditPasswordClicked()

    fun onEditDetailsClicked()

    fun onSkipClicked()

}
