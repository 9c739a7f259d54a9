/*
 * Handles toolbar clicks on the videos screen by subscribing to the activity-scoped
 * ToolbarViewModel's click stream. The info button routes to the info screen with the current
 * video and its playlist or channel, both read from DataProvider. The share button passes the
 * current video to the fragment. The subscription goes through disposeOnDestroy, so it ends with
 * the screen.
 */
package co.cytero.videoapp.ui.fragment.videos

import android.arch.lifecycle.ViewModelProviders
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BaseScreenController
import co.cytero.videoapp.viewmodels.ToolbarViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VideosScreenController(videosFragment: VideosFragment) : BaseScreenController(videosFragment) {

    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance and the
     * same click stream.
     */
    private val mToolbarViewModel: ToolbarViewModel = ViewModelProviders.of(videosFragment.requireActivity()).get(ToolbarViewModel::class.java)
    /**
     * Null unless the host is MainActivity; info clicks then do nothing.
     */
    private val mRouter: MainRouter?

    init {
        val activity = videosFragment.activity

        if (activity is MainActivity) {
            mRouter = activity.router
        } else {
            mRouter = null
        }

        // Results are delivered on the main thread because the handler calls into the fragment and
        // the router.
        disposeOnDestroy(mToolbarViewModel.onToolbarViewClicked().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ viewId ->
            if (viewId == R.id.btn_info) {
                val videoItem = DataProvider.getInstance().currentVideo
                val channel = DataProvider.getInstance().channel
                val playlist = DataProvider.getInstance().playlist

                // Without a current video, an info click is ignored.
                if (videoItem != null) {
                    // the playlist takes precedence over the channel
                    val videoGroup = if (playlist != null) playlist as VideoGroup else channel as VideoGroup
                    onVideoInfoClicked(videoGroup, videoItem)
                }
            } else if (viewId == R.id.share_video) {
                videosFragment.shareVideo(DataProvider.getInstance().currentVideo)
            }
        }))
    }

    fun onVideoInfoClicked(videoGroup: VideoGroup, videoItem: VideoItem) {
        mRouter?.showInfo(videoGroup, videoItem)
    }
}
