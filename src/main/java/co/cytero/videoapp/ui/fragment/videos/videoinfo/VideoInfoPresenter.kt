/*
 * Supplies the video info screen with its data. videoItem is read from the cache by the
 * VIDEO_ITEM_UID argument each time it is accessed. onViewCreated chooses where MovieData comes
 * from (the episode's series, a fresh movie fetch when a movie lacks it, or the item itself), and
 * then showInfo passes the result to the view and hides progress. Load errors are logged and only
 * hide progress. Whenever the screen becomes visible, an analytics screen event is sent.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo

import android.os.Bundle

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.DPLog
import co.cytero.core.util.Screen
import co.cytero.core.util.ScreenSelection
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.base.BasePresenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class VideoInfoPresenter(val view: IVideoInfoView,
                         val arguments: Bundle?) : BasePresenter<IRouter>(), IVideoInfoPresenter
{
    @Inject
    lateinit var mCacheRepository: ICacheRepository

    @Inject
    lateinit var mDataRepository: IDataRepository

    init
    {
        // Fills both lateinit repositories; reading either one before this runs throws
        // UninitializedPropertyAccessException.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onViewCreated()
    {
        super.onViewCreated()
        view.showProgress()

        val videoItem = videoItem
        val seriesUid = videoItem.seriesUid
        // An episode without a seriesUid takes this branch too, so it shows its own movieData.
        if (!videoItem.isEpisode || seriesUid == null)
        {
            if (videoItem.isMovie && videoItem.movieData == null)
            {
                // A movie is re-fetched only when its movieData is missing; the fetched movie then
                // replaces the cached item in showInfo, and the callbacks run on the main thread
                // because they touch the view.
                mDataRepository.getMovie(videoItem.uid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ movie -> showInfo(movie, movie.movieData) },
                                   { error -> DPLog.e(error); view.hideProgress() })
            }
            else
            {
                showInfo(videoItem, videoItem.movieData)
            }
        }
        else
        {
            // Use the cached series when present, otherwise load it
            (mCacheRepository.getItemByUid(seriesUid)?.let { Observable.just(it) } ?: mDataRepository.getSeries(seriesUid))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ series -> showInfo(videoItem, series?.movieData) },
                               { error -> DPLog.e(error); view.hideProgress() })
                    .disposeOnDetached()
        }
    }

    private val videoItem: VideoItem
        get()
        {
            // The return inside let leaves the getter with the cached item; null arguments, a
            // missing uid key or a cache miss all fall through to the throw.
            arguments?.getString("VIDEO_ITEM_UID")?.let { itemUid -> mCacheRepository.getItemByUid(itemUid)?.let { return it } }

            throw RuntimeException("Wrong video uid")
        }

    private fun showInfo(videoItem: VideoItem, movieData: MovieData?)
    {
        view.refreshByVideoInfo(videoItem, movieData)
        view.hideProgress()
    }

    override fun onVisibilityChanged(visible: Boolean)
    {
        super<BasePresenter>.onVisibilityChanged(visible)

        if (visible)
        {
            // This reads videoItem again, so the item must still be in the cache whenever
            // visibility changes.
            sendVideoInfoScreenEvent(videoItem)
        }
    }

    private fun sendVideoInfoScreenEvent(videoItem: VideoItem)
    {
        val channelId = arguments?.getString("CHANNEL_ID")
        val playlistId = arguments?.getString("PLAYLIST_ID")

        // When both ids are present, the playlist id takes priority over the channel id.
        if (playlistId != null)
        {
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PLAYLIST_VIDEO_INFO)
                    .setVideoItem(videoItem)
                    .setBaseUid(playlistId))
        }
        else if (channelId != null)
        {
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.VIDEO_INFO)
                    .setVideoItem(videoItem)
                    .setBaseUid(channelId))
        }
        else
        {
            // With neither id present, no screen event is sent and only an error is logged.
            DPLog.e(RuntimeException("Video group is empty - analytics event wasn't send"))
        }
    }
}
