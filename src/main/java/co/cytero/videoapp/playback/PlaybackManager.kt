/*
 * Coordinates video playback between a local player and a Chromecast cast device, and sends each
 * command to whichever destination is current. Activity lifecycle calls start and stop cast
 * discovery, and pause or release the local player. A Handler-driven runnable polls the current
 * player every 500 ms while it plays, and pushes the position to a ProgressListener and to
 * analytics. Cast connection and media-status callbacks move the destination between LOCAL and
 * CAST and carry the playback position across. Destination and playback-state changes go to the
 * playback repository, and watch time and completion go to the hosting activity through Listener.
 */
package co.cytero.videoapp.playback

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.support.v7.app.MediaRouteButton
import android.text.TextUtils
import android.view.Surface

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.AppManager
import co.cytero.core.util.DPLog
import co.cytero.core.util.PlaybackInfoState
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.ads.IPlaybackConnector
import co.cytero.videoapp.ads.UIEvent
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.playback.chromecast.ChromecastListener
import co.cytero.videoapp.playback.chromecast.ChromecastManager
import co.cytero.videoapp.playback.event.ProgressListener
import co.cytero.videoapp.playback.local.ContentType
import co.cytero.videoapp.playback.local.PlayerFactory
import co.cytero.videoapp.playback.local.CyteroLocalPlayer
import co.cytero.videoapp.repositories.IPlaybackRepository
import co.cytero.videoapp.ui.view.VideoSurfaceView
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.PlaybackState

import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient

import io.reactivex.Observable

import javax.inject.Inject

/**
 * Takes the hosting activity, which also becomes the Listener, and an optional saved state that
 * the local player is restored from. Implements ChromecastListener to get connect and disconnect
 * callbacks, and IPlaybackConnector so the local player can be paused from outside.
 */
class PlaybackManager(activity: MainActivity, localPlayerState: CyteroLocalPlayer.SavedState?) : ChromecastListener, IPlaybackConnector {
    val localPlayer: CyteroLocalPlayer
    /**
     * Starts as LOCAL. Only this class changes it: on cast connect, on cast disconnect and on a
     * cast PLAYING status.
     */
    var playbackDestination = PlaybackDestination.LOCAL
        private set(value) {
            // Writes to the repository only on a real change, so assigning the same destination
            // again sends nothing. The LOCAL initializer sets the backing field directly, so
            // construction writes nothing either.
            if (field != value) {
                field = value
                mPlaybackRepository.setPlaybackDestinationState(field)
            }
        }
    private var progressListener: ProgressListener? = null
    private val castingManager: CastingManager
    /**
     * A single instance, so removeCallbacks in stopProgressUpdates can cancel whichever run is
     * pending.
     */
    private val updateProgressRunnable = UpdateProgressRunnable()
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * progress runs are posted back to that thread.
     */
    private val handler = Handler()
    /**
     * Set by both initPlayer overloads and cleared by stopLocalPlayer. It decides whether a new
     * video counts as changed and which video watch time is reported for.
     */
    private var currentVideo: VideoItem? = null
    /**
     * Holds the channel of the current video and is reset to empty together with currentVideo.
     * startCasting also uses it to look up the channel.
     */
    private var currnentChannelId = ""
    @Inject lateinit var mAdsManager: IAdsManager
    @Inject lateinit var mCacheRepository: ICacheRepository
    @Inject lateinit var mPlaybackRepository: IPlaybackRepository
    private var listener: Listener? = null
    var pageViewSent: Boolean = false

    /**
     * Non-null only while casting. In every other destination it returns null without asking the
     * cast manager.
     */
    val castingDeviceName: String?
        get() {
            when (playbackDestination) {
                PlaybackDestination.CAST -> return castingManager.getDeviceName()
                else -> {}
            }
            return null
        }
    val isPlayingLocally: Boolean
        get() = playbackDestination == PlaybackDestination.LOCAL
    val localPlayerState: CyteroLocalPlayer.SavedState
        get() = localPlayer.state
    /**
     * Falls back to IDLE when there is no current player, for example while casting before the
     * cast manager has a player.
     */
    val playbackState: PlaybackState
        get() {
            val currentPlayer = currentPlayer
            return currentPlayer?.playbackState ?: PlaybackState.IDLE
        }
    /**
     * While casting this returns the cast manager's player, which may be null. Every destination
     * other than CAST resolves to the local player.
     */
    val currentPlayer: CyteroPlayer?
        get() {
            when (playbackDestination) {
                PlaybackDestination.LOCAL -> return localPlayer
                PlaybackDestination.CAST -> return castingManager.player
                else -> return localPlayer
            }
        }
    /**
     * Reads from whichever player is current, so it switches source when the destination changes,
     * and it is 0 when there is no player.
     */
    val currentPosition: Long
        get() {
            val currentPlayer = currentPlayer
            return currentPlayer?.currentPosition ?: 0
        }
    val currentDuration: Long
        get() {
            val currentPlayer = currentPlayer
            return currentPlayer?.duration ?: 0
        }

    /**
     * Injection runs first so the lateinit repositories and ads manager exist before any listener
     * or setter can touch them.
     */
    init {
        val application = CyteroApplication.getInstance()
        application.appComponent.inject(this)

        listener = activity

        // A non-null saved state is handed to the factory so the new local player resumes from it.
        localPlayer = PlayerFactory.createPlayer(activity, localPlayerState)
        setupLocalPlayerEvents()

        // Built last and given this object, so cast connect and disconnect callbacks come back
        // into this class.
        castingManager = ChromecastManager(activity, this)
    }

    private fun setupLocalPlayerEvents() {
        localPlayer.setPlaybackStateChangedListener(object : CyteroLocalPlayer.PlaybackStateChangedListener {
            override fun onPlaybackStateChanged(state: PlaybackState) {
                // A playing state restarts the 500 ms polling timer. Any other state cancels it.
                if (state.isPlaying) {
                    stopProgressUpdates()
                    startProgressUpdates()
                } else {
                    stopProgressUpdates()
                }
                // States are written to the repository only while the local player is the
                // destination, so pausing it to INACTIVE when casting takes over does not
                // overwrite the cast state.
                if (playbackDestination == PlaybackDestination.LOCAL) {
                    sendPlaybackStateChangedEvent(state)
                }
            }
        })
        localPlayer.setOnCompletionListener(object : CyteroLocalPlayer.OnCompletionListener {
            // On natural completion the listener hears first, then the full duration is reported
            // as watched.
            override fun onCompletion() {
                DPLog.dt(TAG, "onCompletion, listener = %s", listener)
                listener?.onVideoComplete()
                sendVideoFullyWatched()
            }
        })
    }

    fun setOnErrorListener(onErrorListener: CyteroLocalPlayer.OnErrorListener?) {
        localPlayer.setOnErrorListener(onErrorListener)
    }

    /**
     * Reports the full duration divided by 1000 with integer division, so 125400 gives 125
     * seconds. Without a current video it does nothing.
     */
    private fun sendVideoFullyWatched() {
        val video = currentVideo ?: return
        listener?.onVideoWatched(video.duration / 1000, video, currnentChannelId)
    }

    fun setProgressListener(progressListener: ProgressListener) {
        this.progressListener = progressListener
    }

    /**
     * Restarts cast discovery, and restarts polling only when the current player is already
     * playing.
     */
    fun onActivityStart() {
        castingManager.startDiscover()
        val currentPlayer = currentPlayer
        if (currentPlayer != null && currentPlayer.isPlaying) {
            startProgressUpdates()
        }
    }

    /**
     * Shares every effect of stop, including the auto-pause of the local player.
     */
    fun onActivityPause() {
        onActivityStop()
    }

    fun onActivityStop() {
        // AUTO_PAUSED is a state of its own; toggleLocalVideoPlayback resumes from it just as from
        // PAUSED. The local player is paused here even while casting.
        localPlayer.pause(PlaybackState.AUTO_PAUSED)
        castingManager.stopDiscover()
        stopProgressUpdates()
    }

    /**
     * Releases both players and clears both listeners. Later callbacks that go through listener?.
     * then do nothing.
     */
    fun onActivityDestroy() {
        localPlayer.release()
        castingManager.teardown()
        stopProgressUpdates()
        progressListener = null
        listener = null
    }

    /**
     * Polling starts right after preparation, whatever the resulting state is.
     */
    fun onLocalPlayerPrepared() {
        localPlayer.onPrepared()
        startProgressUpdates()
    }

    /**
     * Both players get the same start offset, so playback starts at that point on whichever
     * destination takes the video.
     */
    fun setInitPosition(position: Long) {
        DPLog.dt(TAG, "Set init position: [%s]", position)
        localPlayer.setInitPosition(position)
        castingManager.setPlaybackInitPosition(position)
    }

    /**
     * The current video and channel are cleared in every destination, but the local player is
     * stopped only when it is the destination.
     */
    fun stopLocalPlayer() {
        currentVideo = null
        currnentChannelId = ""

        if (isPlayingLocally) {
            localPlayer.stop()
            stopProgressUpdates()
        }
    }

    /**
     * Polling starts only if the player is actually playing after the call.
     */
    fun startLocalPlaybackIfNeeded() {
        DPLog.checkpoint(TAG)

        localPlayer.startPlaybackIfNeeded(false)
        if (localPlayer.playbackState.isPlaying) {
            startProgressUpdates()
        }
    }

    /**
     * resumes local playback only if was playing when the player was paused
     */
    fun resumeLocalPlayerIfNeeded() {
        // Does nothing while casting. Otherwise it starts polling even if the player stays paused;
        // the runnable then stops rescheduling itself on its first run.
        if (isPlayingLocally) {
            localPlayer.resumeIfNotPaused()
            startProgressUpdates()
        }
    }

    /**
     * Unlike pauseLocalPlayer, this pauses the local player in every destination.
     */
    fun forcePauseLocalPlayer(state: PlaybackState) {
        DPLog.vtrace(LogTags.LOCAL_PLAYBACK, 3, "Force pause local player")
        localPlayer.forcePause(state)
        stopProgressUpdates()
    }

    /**
     * Part of IPlaybackConnector. It is ignored while casting, so an outside pause cannot affect
     * the cast session.
     */
    override fun pauseLocalPlayer(state: PlaybackState) {
        if (!isPlayingLocally) {
            return
        }
        localPlayer.pause(state)
        stopProgressUpdates()
    }

    /**
     * Wraps the texture in a new Surface on each call.
     */
    fun setLocalPlayerSurface(surface: SurfaceTexture) {
        localPlayer.setPlaybackSurface(Surface(surface))
    }

    /**
     * Reads the progress from the active destination before anything is stopped, and pauses the
     * cast device while casting. The local player is stopped in every case, but currentVideo stays
     * set.
     */
    fun onVideoChanged() {
        val progress: Long
        when (playbackDestination) {
            PlaybackDestination.LOCAL -> progress = localPlayer.currentPosition
            PlaybackDestination.CAST -> {
                progress = castingManager.playbackPosition
                castingManager.pause()
            }
            else -> progress = 0
        }
        stopProgressUpdates()
        localPlayer.stop()
        val video = currentVideo ?: return
        // Short views are not reported. 800 ms reports nothing, while 45600 ms reports 45 seconds.
        if (progress <= 1000) {
            return
        }
        listener?.onVideoWatched(progress / 1000, video, currnentChannelId)
    }

    /**
     * Destinations other than LOCAL and CAST are ignored.
     */
    fun toggleVideoPlayback() {
        when (playbackDestination) {
            PlaybackDestination.LOCAL -> toggleLocalVideoPlayback()
            PlaybackDestination.CAST -> castingManager.togglePlayback()
        }
    }

    /**
     * PAUSED, AUTO_PAUSED and PREPARED resume and start polling. PLAYING pauses, and the state
     * listener then cancels polling. IDLE asks the listener to replay the last video, and any
     * other state is only logged.
     */
    private fun toggleLocalVideoPlayback() {
        when (localPlayer.playbackState) {
            PlaybackState.PAUSED, PlaybackState.AUTO_PAUSED, PlaybackState.PREPARED -> {
                localPlayer.resume()
                startProgressUpdates()
            }
            PlaybackState.PLAYING -> localPlayer.pause(PlaybackState.PAUSED)
            PlaybackState.IDLE -> listener?.onReplayLastVideoRequired()
            else -> DPLog.wt(TAG, "Trying to toggle playback in state [%s]", localPlayer.playbackState)
        }
    }

    /**
     * Both branches clamp the target at zero. While casting, the seek goes to the cast device, and
     * nothing is seeked when casting has no player.
     */
    fun seekBy(changeByMillis: Long) {
        // Starts at 0, so a destination that is neither LOCAL nor CAST makes the local player seek
        // to 0. For example, local at 3000 ms with a change of -5000 gives -2000, which is clamped
        // to 0.
        var destinationPosition: Long = 0

        when (playbackDestination) {
            PlaybackDestination.LOCAL -> {
                destinationPosition = localPlayer.currentPosition + changeByMillis

                if (destinationPosition < 0) {
                    destinationPosition = 0
                }
            }
            PlaybackDestination.CAST -> {
                val player = castingManager.player
                if (player != null) {
                    destinationPosition = player.currentPosition + changeByMillis
                    if (destinationPosition < 0) {
                        destinationPosition = 0
                    }
                    castingManager.seekTo(destinationPosition)
                }
            }
        }

        // Every destination except CAST ends in a local seek.
        if (playbackDestination != PlaybackDestination.CAST) {
            localPlayer.seekTo(destinationPosition)
        }
    }

    /**
     * The progress listener gets the target at once rather than at the next poll, and the
     * repository records it as the last seek. The listener must already be set.
     */
    fun seekTo(progressMillis: Long) {
        when (playbackDestination) {
            PlaybackDestination.LOCAL -> {
                localPlayer.seekTo(progressMillis)
            }
            PlaybackDestination.CAST -> {
                castingManager.seekTo(progressMillis)
            }
        }
        progressListener!!.onProgress(progressMillis)

        mPlaybackRepository.setLastSeek(progressMillis)
    }

    fun isSelectedInLocalPlayer(url: String): Boolean {
        return localPlayer.isUrlSelected(url)
    }

    /**
     * A null or stub URL is logged and reported as complete, which needs a non-null listener. A
     * changed video starts a new cast session. The same video, when it is a moment, only seeks to
     * timeMarkerMs and resumes. The same video otherwise does nothing. Both initPlayer overloads
     * set currentVideo before calling this.
     */
    private fun initCasting(video: VideoItem, url: String?, isVideoChanged: Boolean) {
        if (url == null || isStubVideo(url)) {
            DPLog.wt(LogTags.CHROMECAST, "Video [%s] in unplayable, skipping", video.title)
            listener!!.onVideoComplete()
            return
        }

        if (isVideoChanged) {
            startCasting()
        } else if (currentVideo!!.isMoment) {
            DPLog.dt(LogTags.CHROMECAST, "Skipping to moment [%s]", currentVideo!!.timeMarker)
            castingManager.seekTo(currentVideo!!.timeMarkerMs.toLong())
            castingManager.resume()
        }
    }

    private fun startCasting() {
        val currentVideo = this.currentVideo
        if (currentVideo != null) {
            // The cached channel for currnentChannelId wins, and the video's own channel is the
            // fallback. Without either, nothing is cast.
            var channel: Channel? = mCacheRepository.getChannelByUid(currnentChannelId)
            if (channel == null) {
                channel = currentVideo.channel
            }
            if (channel != null) {
                // The connector reports a 0 by 0 surface, ignores IMA ads loading, and reads
                // position and duration from currentPlayer. That is the local player until the
                // destination flips to CAST.
                castingManager.start(currentVideo, channel, object : IAdsPlayerConnector {
                    override val videoSurfaceHeight: Int
                        get() = 0

                    override val videoSurfaceWidth: Int
                        get() = 0

                    override val currentPosition: Long
                        get() {
                            val currentPlayer = currentPlayer
                            return currentPlayer?.currentPosition ?: 0
                        }

                    override val duration: Long
                        get() {
                            val currentPlayer = currentPlayer
                            return currentPlayer?.duration ?: 0
                        }

                    override fun onIMAAdsLoaded(adsManager: AdsManager) {}
                })
            }
        }
    }

    /**
     * A video counts as changed when there was none before or its uid differs. Playing uid A twice
     * in a row gives false. Only the active destination is set up.
     */
    fun initPlayer(video: VideoItem, context: Context, url: String?, urlType: String?, channelId: String) {
        DPLog.dtrace(TAG, 3, "Init player for video: [%s]", video.title)

        var isVideoChanged = true
        if (currentVideo != null) {
            isVideoChanged = currentVideo!!.uid != video.uid
        }
        currentVideo = video
        currnentChannelId = channelId

        when (playbackDestination) {
            PlaybackDestination.LOCAL -> localPlayer.init(context, video, url, urlType)
            PlaybackDestination.CAST -> initCasting(video, url, isVideoChanged)
        }
    }

    /**
     * Main method to initialize local and Chromecast player for playing videos.
     */
    fun initPlayer(video: VideoItem,
                   activity: Activity,
                   videoSurface: VideoSurfaceView,
                   urlOverride: String?,
                   urlType: String,
                   channelId: String) {
        // An empty or null URL becomes a stub marker that isStubVideo recognizes, so initCasting
        // reports the video as unplayable.
        var urlOverride = urlOverride
        if (TextUtils.isEmpty(urlOverride)) {
            urlOverride = "video/unplayable"
        }
        DPLog.dtrace(TAG, 5, "Init player for video: [%s], url [%s]", video.title, urlOverride)

        var isVideoChanged = true
        if (currentVideo != null) {
            isVideoChanged = currentVideo!!.uid != video.uid
        }
        currentVideo = video
        currnentChannelId = channelId

        // The local player is set up even while casting, so it holds the same video when
        // onChromecastDisconnected seeks and resumes it.
        localPlayer.init(activity.applicationContext, videoSurface, video, urlOverride, urlType)
        if (playbackDestination == PlaybackDestination.CAST) {
            initCasting(video, urlOverride, isVideoChanged)
        }
    }

    /**
     * The channel from DataProvider wins over the playlist. With neither, videoInfo stays as it
     * was.
     */
    fun sendPlaybackEvent(videoItem: VideoItem, series: VideoItem?) {
        val channel = DataProvider.getInstance().channel
        val playlist = DataProvider.getInstance().playlist
        if (channel != null) {
            AppManager.playbackInfoState.videoInfo = PlaybackInfoState.VideoInfo(videoItem, channel, series)
        } else if (playlist != null) {
            AppManager.playbackInfoState.videoInfo = PlaybackInfoState.VideoInfo(videoItem, playlist, series)
        }
    }

    /**
     * Builds a VideoItem from the live channel and sets up only the local player. currentVideo,
     * the channel id and the cast session are untouched.
     */
    fun initLiveChannelPlayer(activity: Activity, videoSurface: VideoSurfaceView, liveChannel: LiveChannel, urlType: String) {
        var url = liveChannel.url
        if (TextUtils.isEmpty(url)) {
            url = "video/unplayable"
        }
        DPLog.dtrace(TAG, 5, "Init player for live channel: url [%s]", url)

        val videoItem = VideoItem()
        videoItem.title = liveChannel.name
        videoItem.url = url
        videoItem.urlType = urlType
        videoItem.videoType = "epg"
        localPlayer.init(activity.applicationContext, videoSurface, videoItem, url, urlType)
    }

    /**
     * The cast holds because the constructor always assigns a ChromecastManager.
     */
    fun initMediaRouteButton(button: MediaRouteButton) {
        (castingManager as ChromecastManager).initMediaRouteButton(button)
    }

    /**
     * With a current video, the ads manager is told and casting starts. The destination then flips
     * when the device reports PLAYING. With no video, the destination switches to CAST at once.
     */
    override fun onChromecastConnected() {
        DPLog.dt(TAG, "Chromecast connected")

        (castingManager as ChromecastManager).setOnStatusUpdatedListener(ChromecastStatusListener())

        if (currentVideo != null) {
            mAdsManager.onUiEvent(UIEvent.CHROMECAST_CONNECTED)
            startCasting()
        } else {
            playbackDestination = PlaybackDestination.CAST
        }
    }

    override fun onChromecastDisconnected() {
        // The position is read before the cast session is stopped and then handed to the local
        // player.
        val playbackPosition = castingManager.playbackPosition

        castingManager.stop()
        DPLog.dt(LogTags.CHROMECAST,
                "Chromecast disconnected, local player state [%s], progress [%s]",
                localPlayer.playbackState,
                playbackPosition)

        // A PREPARED local player is started first and then moved to the position. Any other state
        // seeks first and then resumes.
        if (localPlayer.playbackState == PlaybackState.PREPARED) {
            localPlayer.startPlaybackIfNeeded(false)
            localPlayer.seekTo(playbackPosition)
        } else {
            localPlayer.seekTo(playbackPosition)
            localPlayer.resume()
        }
        startProgressUpdates()
        // Switching back to LOCAL sends the change to the repository through the setter.
        playbackDestination = PlaybackDestination.LOCAL
    }

    /**
     * Registered on each cast connect. It turns remote media status into destination changes,
     * polling and listener events.
     */
    inner class ChromecastStatusListener : RemoteMediaClient.Listener {

        override fun onStatusUpdated() {
            if (castingManager !is ChromecastManager) {
                return
            }
            // A status without a player or a media status is ignored.
            val player = (castingManager as ChromecastManager).player ?: return
            val mediaStatus = player.mediaStatus ?: return

            DPLog.it(LogTags.CHROMECAST, "Media status updated. player state=[%s]", mediaStatus.playerState)
            when (mediaStatus.playerState) {
                // If the destination is still LOCAL, this is the hand-over: the local player
                // pauses as INACTIVE and the cast player jumps to its position. Otherwise the cast
                // player seeks to its init position. Then CAST becomes the destination, polling
                // starts and the duration is reported.
                MediaStatus.PLAYER_STATE_PLAYING -> {
                    DPLog.it(LogTags.CHROMECAST, "Chromecast is PLAYING")
                    if (playbackDestination == PlaybackDestination.LOCAL) {
                        localPlayer.pause(PlaybackState.INACTIVE)
                        player.seekTo(localPlayer.currentPosition)
                    } else {
                        player.seekToInitPosition()
                    }

                    playbackDestination = PlaybackDestination.CAST
                    startProgressUpdates()
                    val currentVideoUid = currentVideo?.uid
                    if (currentVideoUid != null) {
                        listener?.onFetchedVideoDuration(currentVideoUid, player.duration)
                    }

                    sendPlaybackStateChangedEvent(PlaybackState.PLAYING)
                }
                // Stops polling, and reports PAUSED only when casting is the destination.
                MediaStatus.PLAYER_STATE_PAUSED -> {
                    DPLog.it(LogTags.CHROMECAST, "Chromecast is PAUSED")
                    stopProgressUpdates()
                    if (playbackDestination == PlaybackDestination.CAST) {
                        sendPlaybackStateChangedEvent(PlaybackState.PAUSED)
                    }
                }

                // Only a FINISHED idle reason counts as completion, with analytics, the listener
                // and the full watch time. Any other idle reason is only logged.
                MediaStatus.PLAYER_STATE_IDLE -> {
                    val idleReason = mediaStatus.idleReason
                    DPLog.it(LogTags.CHROMECAST, "Chromecast is IDLE (reason %d)", idleReason)
                    if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                        AnalyticsHelper.videoPlayingCompleted(player.currentPosition, player.duration)

                        listener?.onVideoComplete()
                        sendVideoFullyWatched()
                    }
                }
                else -> {
                    DPLog.it(LogTags.CHROMECAST, "Chromecast changed state: [%s]", mediaStatus.playerState)
                }
            }
        }

        /**
         * The remaining callbacks only log a checkpoint.
         */
        override fun onMetadataUpdated() {
            DPLog.checkpoint(TAG)
        }

        override fun onQueueStatusUpdated() {
            DPLog.checkpoint(TAG)
        }

        override fun onPreloadStatusUpdated() {
            DPLog.checkpoint(TAG)
        }

        override fun onSendingRemoteMediaRequest() {
            DPLog.checkpoint(TAG)
        }

        override fun onAdBreakStatusUpdated() {
            DPLog.checkpoint(TAG)
        }
    }

    /**
     * Needs a current player when it runs. A dead player stops the loop. Otherwise it sends the
     * position to the listener and analytics, and reposts itself only while the player is playing,
     * so polling ends by itself after a pause.
     */
    private inner class UpdateProgressRunnable : Runnable {

        override fun run() {
            val currentPlayer = currentPlayer!!
            if (!currentPlayer.isAlive) {
                return
            }

            val progress = currentPlayer.currentPosition
            if (progressListener != null) {
                progressListener!!.onProgress(progress)
            }

            AnalyticsHelper.videoPlayingInProgress(progress, currentPlayer.duration)

            if (currentPlayer.isPlaying) {
                handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL.toLong())
            }
        }
    }

    /**
     * Cancels any pending run first, so at most one is queued. The first tick comes after one
     * interval, not at once.
     */
    private fun startProgressUpdates() {
        stopProgressUpdates()
        handler.postDelayed(updateProgressRunnable, PROGRESS_UPDATE_INTERVAL.toLong())
    }

    private fun stopProgressUpdates() {
        handler.removeCallbacks(updateProgressRunnable)
    }

    /**
     * The only place states reach the repository, and its callers decide which destination's
     * states pass.
     */
    private fun sendPlaybackStateChangedEvent(playbackState: PlaybackState) {
        mPlaybackRepository.setPlaybackState(playbackState)
    }

    /**
     * Subtitle changes come only from the local player, even while casting.
     */
    fun onSubtitlesChanged(): Observable<List<HlsMasterPlaylist.HlsUrl>> {
        return localPlayer.onSubtitlesChanged()
    }

    /**
     * Implemented by the activity passed to the constructor, and cleared in onActivityDestroy.
     */
    interface Listener {

        /**
         * Triggered when content of the video was viewed for some number of seconds (watchedDuration)
         */
        fun onVideoWatched(watchedDurationSec: Long, video: VideoItem, channelId: String)

        /**
         * Triggered when the current video has finished or cannot be played.
         */
        fun onVideoComplete()

        /**
         * Called when a toggle finds the local player IDLE.
         */
        fun onReplayLastVideoRequired()

        /**
         * Called with the cast player's duration each time the cast device reports PLAYING.
         */
        fun onFetchedVideoDuration(videoUid: String, duration: Long)
    }

    companion object {
        private val TAG = LogTags.PLAYBACK
        /**
         * Interval for progress update message
         */
        private var PROGRESS_UPDATE_INTERVAL = 500

        /**
         * True for null, empty or any of the four marker strings. "video/private" gives true, and
         * any other non-empty URL gives false.
         */
        @JvmStatic
        fun isStubVideo(url: String?): Boolean {
            return if (TextUtils.isEmpty(url) || "video/unplayable" == url || "video/private" == url || "video/unauthorized" == url || "video/geoblocked" == url) {
                true
            } else {
                false
            }
        }

        /**
         * The result depends only on video.source and is always HLS or DEFAULT.
         */
        fun getVideoContentType(video: VideoItem): ContentType {
            val source = video.source
            val type: ContentType
            // Only sources flagged by isCytero are treated as HLS. A missing source falls back to
            // DEFAULT.
            if (source != null && source.isCytero) {
                type = ContentType.HLS
            } else {
                type = ContentType.DEFAULT
            }
            return type
        }
    }
}
