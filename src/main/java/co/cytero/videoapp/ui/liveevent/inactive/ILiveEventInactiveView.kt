/*
 * View contract the presenter drives: state label with subtitle visibility, poster and title, and
 * countdown text.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import co.cytero.videoapp.ui.base.IView

interface ILiveEventInactiveView : IView {
    fun refreshEventState(eventState: String, timeToEventVisibility: Boolean)

    fun refreshInfo(thumbnail: String?, title: String?)

    fun refreshTimer(toEventTime: String?)
}
