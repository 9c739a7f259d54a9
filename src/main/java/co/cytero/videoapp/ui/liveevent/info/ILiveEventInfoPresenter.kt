/*
 * Presenter contract for a live event's info screen: rating changes and a play action.
 */
package co.cytero.videoapp.ui.liveevent.info

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface ILiveEventInfoPresenter: IPresenter<MainRouter> {

    fun changeRateStatus(rated: Boolean, liked: Boolean)

    fun onPlayClicked()
}
