/*
 * View contract for the info screen: state label and play button, event details with creation
 * date, and rating state.
 */
package co.cytero.videoapp.ui.liveevent.info

import co.cytero.videoapp.ui.base.IView
import java.util.Date

interface ILiveEventInfoView : IView {

    fun refreshEventState(eventState: String, showPlayBtn: Boolean)

    fun refreshInfo(thumbnail: String?, title: String?, description: String?, creationDate: Date?)

    fun refreshRateState(rated: Boolean, liked: Boolean)
}
