/*
 * Navigation actions a screen can ask for without holding its activity. The mobile and TV
 * activities each have their own implementation of it.
 */
package co.cytero.videoapp.ui

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment

interface MainRouter : IRouter {

    fun authorizationRequested(welcomeScreen: Boolean)
    fun executeBackAction()
    fun playLiveEvent(videoItem: VideoItem, channel: Channel)

    fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem)
    fun shareMovie(videoItem: VideoItem, channel: Channel)
    /**
     * Two overloads: a plain fragment replaces the current screen, while a dialog fragment is
     * shown over it.
     */
    fun replaceToFragment(baseFragment: BaseFragment)
    fun replaceToFragment(baseDialogFragment: BaseDialogFragment)
}
