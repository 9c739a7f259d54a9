/*
 * Drives one video's playback, from loading its url to completion, on top of an ExoPlayer
 * container. init asks the prepare manager for a playable item and then builds a media source for
 * the player. The container's PREPARED state triggers onPlaybackPrepared, which lets the ads
 * manager decide when content starts. Ads state events pause, resume or advance content. All
 * subscriptions share one CompositeDisposable that clear empties, while release frees the player.
 */
package co.cytero.common.playback

import co.cytero.common.data.ExceptionType
import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.DPLog
import co.cytero.core.util.FailedReason
import co.cytero.videoapp.ads.AdsState

import com.google.android.exoplayer2.SimpleExoPlayer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

abstract class CommonPlaybackManager<T : PlaybackManagerCallback> : BasePlaybackManager() {
    /**
     * Set on completion and reset by each progress tick; while true it blocks ad-driven resume and
     * the position save in forcePause.
     */
    private var isCompleted: Boolean = false
    protected var mPlaybackManagerCallback: T? = null
        private set
    protected var mVideoItem: VideoItem? = null
    protected var mVideoGroup: VideoGroup? = null
    private val mPlayerContainer = ExoPlayerContainer()
    private val mMediaSourceGenerator = MediaSourceGenerator()
    protected var compositeDisposable: CompositeDisposable = CompositeDisposable()

    //region Sources and player
    protected fun initWithPlayer(initWithPlayer: (SimpleExoPlayer) -> Unit) =
            mPlayerContainer.initWithPlayer(initWithPlayer)

    /**
     * Stores the item and group, then prepares the player with a source built from path and url
     * type; PREPARED later fires onPlaybackPrepared.
     */
    protected open fun initPlayer(videoItem: VideoItem, videoGroup: VideoGroup, sourcePath: String,
                                  urlType: String) {
        mVideoItem = videoItem
        mVideoGroup = videoGroup
        mPlayerContainer.prepare(mMediaSourceGenerator.generate(sourcePath, urlType))
    }

    fun init(videoItem: VideoItem, videoGroup: VideoGroup, resetAdsConfig: Boolean) {
        // Reports the outgoing video as stopped with the player's current position and duration
        // before switching items.
        AnalyticsHelper.videoPlayingStopped(connector.playerConnector.currentPosition, connector.playerConnector.duration, true)
        mVideoItem = videoItem
        mVideoGroup = videoGroup
        // Only a Channel group's ads config is passed on, and only when the caller asks for a
        // reset.
        if (resetAdsConfig && videoGroup is Channel) {
            mAdsManager.setVideosGroupAdsConfig(videoGroup.adsConfig, false)
        }
        // Player setup waits for the prepared item on the main thread; only LoadUrlException
        // failures reach handleError, and other errors are just logged.
        compositeDisposable.add(mPrepareManager
                .prepare(videoItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ item -> initPlayer(item, videoGroup, item.url!!, item.urlType!!) }) { throwable ->
                    if (throwable is LoadUrlException) {
                        handleError(throwable)
                    } else {
                        DPLog.e(throwable)
                    }
                })
    }
    //endregion

    //region Listeners
    init {
        // These subscriptions start at construction, so each instance reacts to its container and
        // the ads manager until clear empties the disposable.
        compositeDisposable.add(
                mPlayerContainer
                        .onPlayerState(PlayerState.PREPARED)
                        .subscribe { onPlaybackPrepared() }
        )
        compositeDisposable.add(
                mAdsManager.onAdsStateChanged()
                        .subscribe { adsState ->
                            DPLog.d("Ads state changed $adsState, isPlaybackCompleted $isCompleted")
                            // Resume requests are ignored once isCompleted is set, so a finished
                            // video is not restarted; all other states do nothing.
                            when (adsState) {
                                AdsState.CONTENT_PAUSE_REQUESTED -> pause()
                                AdsState.CONTENT_RESUME_REQUESTED -> if (!isCompleted) {
                                    play()
                                }
                                AdsState.CONTENT_AND_ADS_COMPLETED -> goToNextVideo()
                                else -> {
                                }
                            }
                        }
        )
        compositeDisposable.add(onPlayerEvent(EventType.ERROR)
                .subscribe { onPlayerError() })
    }

    open fun onPlayerError() {
        AnalyticsHelper.failedPlayback(mVideoItem, mVideoGroup, FailedReason.UNPLAYBLE)
    }

    fun onPlayerEvent(eventType: EventType? = null): Observable<PlayerEvent> = mPlayerContainer.onPlayerEvent(eventType)
    //endregion

    open fun handleError(t: Throwable) {
        // A throwable that is not a LoadUrlException yields null and falls into the empty else
        // branch; PRIVATE and LOGIN_REQUIRED share one reason.
        when ((t as? LoadUrlException)?.exceptionType) {
            ExceptionType.PRIVATE, ExceptionType.LOGIN_REQUIRED -> {
                AnalyticsHelper.failedPlayback(mVideoItem, mVideoGroup, FailedReason.PRIVATE)
            }
            ExceptionType.GEOBLOCKED -> {
                AnalyticsHelper.failedPlayback(mVideoItem,
                        mVideoGroup, FailedReason.GEOBLOCKING)
            }
            ExceptionType.UNPLAYABLE -> {
                AnalyticsHelper.failedPlayback(mVideoItem,
                        mVideoGroup, FailedReason.UNPLAYBLE)
            }
            ExceptionType.YOUTUBE -> DPLog.d("Ignored failed playback \"${(t as LoadUrlException).exceptionType}\" - should be handled in subClasses")
            else -> {
            }
        }
    }

    protected fun saveProgress(positionInSec: Long) {
        mVideoItem?.let { mHistoryRepository.saveProgress(it, positionInSec) }
    }

    abstract fun play()
    abstract fun pause()
    abstract fun goToNextVideo()

    protected open fun onPlaybackPrepared() {
        // Example: with no ImaVideoGroup, no ads container, or onVideoPrepared returning false,
        // play() runs at once; otherwise content waits for a resume request.
        mVideoItem?.let { videoItem ->
            val playerConnector = connector.playerConnector
            // Copies the player's duration onto the item; onPlaybackCompleted later divides it by
            // 1000 for saved progress.
            videoItem.duration = playerConnector.duration
            AnalyticsHelper.videoPlayingInitiated(mVideoGroup, videoItem)
            val imaVideoGroup = mVideoGroup as? ImaVideoGroup
            val adsContainer = connector.adsContainer
            if (imaVideoGroup == null || adsContainer == null
                    || !mAdsManager.onVideoPrepared(videoItem, imaVideoGroup,
                            playerConnector, adsContainer)) {
                play()
            }
        }
    }

    protected fun onPlaybackProgress(currentPositionInMs: Long) {
        // Any progress tick, such as one after a replay, clears the completed flag and re-enables
        // ad resumes and saves on pause.
        isCompleted = false
        AnalyticsHelper.videoPlayingInProgress(currentPositionInMs,
                connector.playerConnector.duration)
    }

    protected fun onPlaybackCompleted() {
        isCompleted = true
        AnalyticsHelper.videoPlayingCompleted(connector.playerConnector.currentPosition,
                connector.playerConnector.duration)
        // Saves the full duration in seconds, e.g. 125000 ms saves 125.
        mVideoItem?.let { saveProgress(it.duration / 1000L) }
        // Advances only when onVideoCompleted returns true; otherwise CONTENT_AND_ADS_COMPLETED is
        // what calls goToNextVideo.
        if (mAdsManager.onVideoCompleted()) goToNextVideo()
    }

    fun setPlaybackManagerCallback(playbackManagerCallback: T) {
        mPlaybackManagerCallback = playbackManagerCallback
    }

    override fun forcePause() {
        pause()
        // Converts milliseconds to whole seconds, e.g. 90500 becomes 90; skipped after completion
        // so the full-duration save stays.
        if (!isCompleted) saveProgress(connector.playerConnector.currentPosition / 1000L)
    }

    override fun clear() {
        mPlaybackManagerCallback = null
        // Also disposes the construction-time listeners, so this instance stops reacting to player
        // and ads events; the player stays until release.
        compositeDisposable.clear()
        AnalyticsHelper.clear(true)
    }

    override fun release() {
        mPlayerContainer.release()
        DPLog.d("CommonPlaybackManager", "Released")
    }
}
