/*
 * Wraps the player handed over by the shared playback manager in a LeanbackPlayerAdapter and a
 * VideoPlayerGlue hosted by the TV fragment, and sends every later control call through that glue.
 * Glue callbacks push play and pause state into a BehaviorSubject and analytics, and report
 * completion and progress back to the base class. After initPlayer sets the titles, a seek
 * provider is built once the glue knows its duration, and saved history progress is then restored
 * by seeking. Load and player errors either show a toast and advance through the callback, or pass
 * YouTube items to the callback.
 */
package co.cytero.common.playback.tv

import android.support.v17.leanback.app.VideoSupportFragmentGlueHost
import android.support.v17.leanback.media.PlaybackGlue
import android.support.v17.leanback.media.PlaybackTransportControlGlue
import android.widget.Toast

import co.cytero.common.data.ExceptionType
import co.cytero.common.data.LoadUrlException
import co.cytero.common.playback.CommonPlaybackManager
import co.cytero.common.playback.PlaybackConnector
import co.cytero.common.playback.UiConnector
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.AnalyticsHelper
import co.cytero.tvapp.PlaybackSeekDataProvider
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment
import co.cytero.tvapp.ui.VideoPlayerGlue
import co.cytero.videoapp.CyteroApplication

import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter
import com.zinio.zinio.R

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class TVPlaybackManager(
    videoConsumptionExampleFragment: VideoConsumptionExampleFragment
    , val isLiveChannel: Boolean
) :
    CommonPlaybackManager<TVPlaybackManagerCallback>() {

    val uiConnector = UiConnector(this)
    private lateinit var mMediaPlayerGlue: VideoPlayerGlue
    private lateinit var mPlayerAdapter:LeanbackPlayerAdapter

    /**
     * Property initializers and init blocks run top to bottom, so this block must assign
     * mMediaPlayerGlue before mPlaybackConnector and the second init block read it.
     */
    init {
        initWithPlayer { player ->
            mPlayerAdapter = LeanbackPlayerAdapter(
                videoConsumptionExampleFragment.requireContext(),
                player,
                16
            )
            mMediaPlayerGlue = VideoPlayerGlue(
                videoConsumptionExampleFragment.requireContext(),
                mPlayerAdapter,
                isLiveChannel
            )
            mMediaPlayerGlue.host = VideoSupportFragmentGlueHost(
                videoConsumptionExampleFragment
        )
        }
    }

    private val mPlaybackConnector = TvPlaybackConnector(
        videoConsumptionExampleFragment, mMediaPlayerGlue )

    /**
     * Starts at false and replays its latest value to new subscribers; onPlayingStateChanged drops
     * repeats, so two pauses in a row emit only once.
     */
    private val mPlayingStateSubject = BehaviorSubject.createDefault(false)
    fun onPlayingStateChanged(): Observable<Boolean> = mPlayingStateSubject.distinctUntilChanged()

    var videoPlayerCallback: PlaybackGlue.PlayerCallback = object : PlaybackGlue.PlayerCallback() {
        override fun onPlayCompleted(glue: PlaybackGlue?) {
            super.onPlayCompleted(glue)
            onPlaybackCompleted()
        }

        override fun onPlayStateChanged(glue: PlaybackGlue?) {
            super.onPlayStateChanged(glue)
            // A null glue counts as not playing, so it emits false and logs a pause.
            if (glue != null && glue.isPlaying) {
                mPlayingStateSubject.onNext(true)
                AnalyticsHelper.videoPlayingResumed()
            } else {
                mPlayingStateSubject.onNext(false)
                AnalyticsHelper.videoPlayingPaused()
            }
        }
    }

    init {
        // clear removes videoPlayerCallback again.
        mMediaPlayerGlue.addPlayerCallback(videoPlayerCallback)
        mMediaPlayerGlue.setOnProgressChangedListener(object :
            VideoPlayerGlue.OnProgressChangedListener() {
            override fun onProgressChanged(currentPositionInMs: Long) {
                onPlaybackProgress(currentPositionInMs)
            }
        })
    }


    /**
     * After the base handling, a short toast reports the item as unplayable and playback moves on
     * through the callback.
     */
    override fun onPlayerError() {
        super.onPlayerError()
        Toast.makeText(
            CyteroApplication.getInstance(),
            R.string.playback_failed_unplayble, Toast.LENGTH_SHORT
        ).show()
        goToNextVideo()
    }

    override val connector: PlaybackConnector
        get() = mPlaybackConnector

    override fun initPlayer(
        videoItem: VideoItem,
        videoGroup: VideoGroup,
        sourcePath: String,
        urlType: String
    ) {
        super.initPlayer(videoItem, videoGroup, sourcePath, urlType)
        mMediaPlayerGlue.setTitle(videoItem.title)
        mMediaPlayerGlue.setSubtitle(videoItem.description)
        initSeekProvider(mMediaPlayerGlue)
    }

    override fun play() {
        mMediaPlayerGlue.play()
    }

    /**
     * The glue is only paused while it is playing, so repeated pause calls do nothing.
     */
    override fun pause() {
        if (mMediaPlayerGlue.isPlaying) {
            mMediaPlayerGlue.pause()
        }
    }

    /**
     * Builds the seek provider at once if the glue is prepared; otherwise a one-shot callback does
     * it on the first prepared notification. Either way, saved progress is restored afterwards.
     */
    private fun initSeekProvider(glue: PlaybackTransportControlGlue<*>) {
        if (glue.isPrepared) {
            // The second argument is a hundredth of the duration, so a 600000 ms video gives 6000.
            glue.seekProvider = PlaybackSeekDataProvider(glue.duration, glue.duration / 100)
            onSeekProviderSet()
        } else {
            // The duration is only known once the glue is prepared
            glue.addPlayerCallback(object : PlaybackGlue.PlayerCallback() {
                override fun onPreparedStateChanged(glue: PlaybackGlue?) {
                    // Unprepared notifications are ignored, so the callback stays registered until
                    // the glue reports that it is prepared.
                    if (glue!!.isPrepared) {
                        glue.removePlayerCallback(this)
                        val leanbackGlue = glue as PlaybackTransportControlGlue<*>
                        leanbackGlue.seekProvider = PlaybackSeekDataProvider(
                            leanbackGlue.duration,
                            leanbackGlue.duration / 100
                        )
                        onSeekProviderSet()
                    }
                }
            })
        }
    }

    /**
     * With no saved record for the current item nothing is sought; otherwise seconds become
     * milliseconds, so 90 s gives seekTo(90000).
     */
    private fun onSeekProviderSet() {
        val progress = mHistoryRepository.getProgressState(mVideoItem)
        progress?.let {
            val progressInSeconds = it.progressInSec
            mMediaPlayerGlue.seekTo(progressInSeconds * 1000)
        }
    }

    override fun clear() {
        super.clear()
        mMediaPlayerGlue.removePlayerCallback(videoPlayerCallback)
    }

    /**
     * The throwable is read as a LoadUrlException. PRIVATE, LOGIN_REQUIRED, GEOBLOCKED and
     * UNPLAYABLE show its message and skip ahead, YOUTUBE passes the current item and group to the
     * callback, and any other type is ignored.
     */
    override fun handleError(t: Throwable) {
        super.handleError(t)
        when ((t as LoadUrlException).exceptionType) {
            ExceptionType.PRIVATE, ExceptionType.LOGIN_REQUIRED, ExceptionType.GEOBLOCKED, ExceptionType.UNPLAYABLE -> {
                Toast.makeText(CyteroApplication.getInstance(), t.message, Toast.LENGTH_SHORT)
                    .show()
                goToNextVideo()
            }
            ExceptionType.YOUTUBE -> mPlaybackManagerCallback?.handleYoutubeVideo(mVideoItem, mVideoGroup)
            else -> {
            }
        }
    }

    /**
     * Advancing is delegated; with no callback set nothing happens.
     */
    override fun goToNextVideo() {
        mPlaybackManagerCallback?.goToNextVideo()
    }

}
