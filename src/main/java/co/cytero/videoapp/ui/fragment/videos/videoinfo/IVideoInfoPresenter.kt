/*
 * Presenter contract for the video info screen, using IRouter for navigation.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo

import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IVideoInfoPresenter : IPresenter<IRouter> {

}
