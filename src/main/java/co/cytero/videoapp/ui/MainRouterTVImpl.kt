/*
 * TV implementation of MainRouter. Authorization and live events are forwarded to the TV
 * MainActivity. Share, fragment replacement and info have empty bodies, so calling them on TV has
 * no effect.
 */
package co.cytero.videoapp.ui

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.tvapp.ui.MainActivity
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment

class MainRouterTVImpl(val mainActivity: MainActivity) : MainRouter {

    /**
     * welcomeScreen is ignored, and the authorization screen is always opened.
     */
    override fun authorizationRequested(welcomeScreen: Boolean) {
        mainActivity.openAuthorization()
    }


    override fun playLiveEvent(videoItem: VideoItem, channel: Channel) {
        mainActivity.onLiveEventSelected(channel, videoItem)
    }

    override fun executeBackAction() {
        mainActivity.onBackPressed()
    }

    override fun shareMovie(videoItem: VideoItem, channel: Channel) {
    }

    override fun replaceToFragment(baseFragment: BaseFragment) {
    }

    override fun replaceToFragment(baseDialogFragment: BaseDialogFragment) {
    }

    override fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem) {
    }
}
