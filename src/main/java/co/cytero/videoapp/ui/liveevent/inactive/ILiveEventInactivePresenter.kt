/*
 * Presenter contract for the inactive live event screen, adding a share action.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface ILiveEventInactivePresenter : IPresenter<MainRouter> {
    fun onShareClicked()
}
