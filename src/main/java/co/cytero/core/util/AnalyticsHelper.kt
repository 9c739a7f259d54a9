/*
 * Tracks one video's playback and turns it into analytics events: load, a one-time view once the
 * position reaches five seconds, skip, eighty percent, end, failure, ads and page views. Player
 * code is expected to call onInitPlayback, then videoPlayingInitiated, then resume, pause and
 * progress callbacks, and finally videoPlayingStopped or videoPlayingCompleted. All state sits in
 * this singleton's private fields, so only one video is tracked at a time. Watched time adds up
 * over resume and pause pairs and is reported in whole seconds when playback ends, after which
 * clear resets the counters.
 */
package co.cytero.core.util

import co.cytero.common.analytics.ShareType
import co.cytero.common.analytics.VideoActionType
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Playlist
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import kotlin.math.floor

object AnalyticsHelper {

    /**
     * Passed unchanged as the first argument of each DPLog.dtrace call here.
     */
    private val traceLength = 0
    /**
     * While null, the pause, resume, progress, stop and completion callbacks return early; set
     * only by videoPlayingInitiated and dropped by clear(true).
     */
    private var mVideoItem: VideoItem? = null
    /**
     * Set together from the group passed to videoPlayingInitiated, by its type; clear leaves them
     * untouched.
     */
    private var mLastChannel: Channel? = null
    private var mLastPlaylist: Playlist? = null

    /**
     * Only PLAYING lets videoPlayingInProgress act; resume sets PLAYING, pause PAUSED and clear
     * IDLE.
     */
    private var mVideoPlayingState: VideoPlayingState = VideoPlayingState.IDLE

    /**
     * Latest milestone reported for the current video. The view, eighty-percent and end events are
     * sent only while this is below them by ordering, and clear resets it to IDLE.
     */
    private var mLastCompletedVideoAction: VideoAction = VideoAction.IDLE

    /**
     * Accumulated watching time in millis, excluding pauses
     */
    private var mWatchingDuration: Long = 0L

    /**
     * Calculates in addition to [mWatchingDuration], when [mVideoPlayingState] PLAYING
     */
    private var mPlayingStartTime: Long = 0L

    /**
     * Time when init video loading
     */
    private var mPreparingStatTime: Long = 0L


    @JvmStatic
    fun videoPlayingInitiated(videoGroup: VideoGroup?, video: VideoItem) {
        mLastChannel = if (videoGroup is Channel) videoGroup else null
        mLastPlaylist = if (videoGroup is Playlist) videoGroup else null
        mVideoItem = video

        // Not PLAYING yet, so progress is ignored and no time accrues until videoPlayingResumed.
        mVideoPlayingState = VideoPlayingState.INITIALIZED

        DPLog.dtrace(lg = traceLength, msg = "videoPlayingInitiated ${mLastChannel?.channelId} ${mLastPlaylist?.id} ${mVideoItem?.uid}")

        // Seconds since the last onInitPlayback, truncated by integer division, e.g. 2,750 ms
        // gives 2.
        val loadTimeSec = (System.currentTimeMillis() - mPreparingStatTime) / 1000

        Analytics.sendVideoAction(
            videoItem = video,
            videoGroup = videoGroup,
            type = VideoActionType.LOAD,
            code = null,
            preparingTimeInSec = loadTimeSec
        )
    }

    @JvmStatic
    fun goingToScreen(screenSelection: ScreenSelection) {
        Analytics.sendPageView(screenSelection)
    }

    @JvmStatic
    fun videoPlayingPaused() {
        if (mVideoItem == null) return

        recalculateTimeOnBreak()

        mVideoPlayingState = VideoPlayingState.PAUSED

        DPLog.dtrace(traceLength, "videoPlayingPaused")
    }

    /**
     * Adds the time since the last resume to the watched total, then zeroes the start so a later
     * pause or stop adds nothing twice. Example: resumed at 10,000 ms and paused at 13,500 ms adds
     * 3,500 ms.
     */
    private fun recalculateTimeOnBreak() {
        if (mPlayingStartTime != 0L)
            mWatchingDuration += System.currentTimeMillis() - mPlayingStartTime
        mPlayingStartTime = 0L
    }

    @JvmStatic
    fun videoPlayingResumed() {
        if (mVideoItem == null) return

        // Starts a timed segment that the next pause, stop or completion adds to the watched
        // total.
        mPlayingStartTime = System.currentTimeMillis()
        mVideoPlayingState = VideoPlayingState.PLAYING

        DPLog.d("videoPlayingResumed")
    }

    @JvmStatic
    fun videoPlayingInProgress(position: Long, duration: Long) {
        // Progress while paused or before the first resume never triggers the view event.
        if (mVideoItem == null || mVideoPlayingState != VideoPlayingState.PLAYING) return

        // legacy view event, sent once after 5 seconds of playback
        if (position >= 5000 && mLastCompletedVideoAction == VideoAction.IDLE) {
            mLastCompletedVideoAction =
                VideoAction.VIDEO_VIEW
            Analytics.sendOldWrongEventsOnViewAction(
                mVideoItem?.uid,
                mVideoItem?.title,
                mVideoItem?.videoType
            )

            DPLog.dtrace(traceLength, "videoPlayingInProgressOldEvent $position $duration")
        }
    }

    @JvmStatic
    fun videoPlayingStopped(position: Long, duration: Long, releaseItem: Boolean) {
        // Runs even when no video is tracked.
        AppManager.playbackInfoState.clearVideoInfo()
        if (mVideoItem == null) return

        recalculateTimeOnBreak()

        // Checked in order: under 5,000 ms watched is a skip whatever the progress; otherwise
        // eighty percent is sent when watched time over duration reaches 0.8, e.g. 40,000 of
        // 50,000 ms.
        when {
            mWatchingDuration < 5000 -> {
                mLastCompletedVideoAction =
                    VideoAction.VIDEO_SKIP

                Analytics.sendVideoAction(
                    mVideoItem,
                    videoGroup = lastVideoGroup(),
                    type = VideoActionType.SKIP,
                    code = null
                )
            }
            mWatchingDuration.toFloat() / duration >= 0.8f && mLastCompletedVideoAction < VideoAction.VIDEO_80_WATCHED -> {
                mLastCompletedVideoAction =
                    VideoAction.VIDEO_80_WATCHED

                Analytics.sendVideoAction(
                    mVideoItem,
                    videoGroup = lastVideoGroup(),
                    type = VideoActionType.EIGHTY_PERCENT,
                    code = null
                )
            }
        }

        // Exactly 5,000 ms watched is neither a skip nor reported here, since reporting needs more
        // than 5,000.
        sendWatchingDurationIfNeeded(position, duration)

        // With releaseItem false the video stays tracked, so later resumes and stops report
        // against it with fresh counters.
        clear(releaseItem)

        DPLog.dtrace(
            traceLength,
            "videoPlayingStopped $position $duration"
        )
    }

    private fun lastVideoGroup(): VideoGroup? {
        return mLastChannel ?: mLastPlaylist
    }

    private fun lastGroupId(): String? {
        return mLastChannel?.channelId ?: mLastPlaylist?.id
    }

    /**
     * Reports only after more than 5,000 ms watched; millis are floored to seconds, e.g. 65,432 ms
     * gives 65, and live events send no progress or duration.
     */
    private fun sendWatchingDurationIfNeeded(positionMillis: Long, durationMillis: Long) {
        if (mWatchingDuration > 5000 && mVideoItem != null) {
            if (mVideoItem != null) {
                val currentPosition: Long? =
                    if (mVideoItem!!.isLiveEvent) null else floor(positionMillis / 1000.0).toLong()
                val totalDuration: Long? =
                    if (mVideoItem!!.isLiveEvent) null else floor(durationMillis / 1000.0).toLong()

                Analytics.sendVideoWatchedDuration(
                    watchedDurationSec = floor(mWatchingDuration / 1000.0).toLong(),
                    videoItem = mVideoItem!!,
                    videoGroup = lastVideoGroup(),
                    contentProgress = currentPosition,
                    contentDuration = totalDuration
                )
            }
        }
    }

    @JvmStatic
    fun onInitPlayback() {
        // Start of the load interval that videoPlayingInitiated sends as preparingTimeInSec.
        mPreparingStatTime = System.currentTimeMillis()

        DPLog.dtrace(traceLength, "initPlayback")
    }

    @JvmStatic
    fun failedPlayback(videoItem: VideoItem?, videoGroup: VideoGroup?, failedReason: FailedReason) {
        Analytics.sendVideoAction(
            videoItem = videoItem,
            videoGroup = videoGroup,
            type = VideoActionType.FAIL, code = failedReason.code
        )

        DPLog.dtrace(traceLength, "failedPlayback $failedReason")
    }

    @JvmStatic
    fun videoPlayingCompleted(currentPosition: Long, duration: Long) {
        if (mVideoItem == null) return

        recalculateTimeOnBreak()

        // END goes out once; clear(true) then drops the video, so further callbacks are ignored
        // until the next videoPlayingInitiated.
        if (mLastCompletedVideoAction < VideoAction.VIDEO_COMPLETED) {
            mLastCompletedVideoAction =
                VideoAction.VIDEO_COMPLETED

            Analytics.sendVideoAction(
                videoItem = mVideoItem,
                videoGroup = lastVideoGroup(),
                type = VideoActionType.END,
                code = null
            )
        }

        sendWatchingDurationIfNeeded(currentPosition, duration)

        clear(true)

        DPLog.dtrace(traceLength, "videoPlayingCompleted")
    }

    @JvmStatic
    fun clear(releaseItem: Boolean) {
        mVideoPlayingState = VideoPlayingState.IDLE
        mLastCompletedVideoAction =
            VideoAction.IDLE
        if (releaseItem) {
            mVideoItem = null
        }
        mWatchingDuration = 0L
        mPlayingStartTime = 0L
    }

    @JvmStatic
    fun onAdRequested() {
        // Has no null check, so it may report with no tracked video and the group kept from the
        // last initiated playback.
        Analytics.sendVideoAction(
            videoItem = mVideoItem,
            videoGroup = lastVideoGroup(),
            type = VideoActionType.AD_IMPRESSION,
            code = null
        )

        DPLog.dtrace(traceLength, "onAdRequested")
    }

    @JvmStatic
    fun onAdPlayingStarted() {
        Analytics.sendVideoAction(
            videoItem = mVideoItem,
            videoGroup = lastVideoGroup(),
            type = VideoActionType.AD_LOAD,
            code = null
        )

        DPLog.dtrace(traceLength, "onAdPlayingStarted")
    }

    @JvmStatic
    fun shareEvent(videoGroup: VideoGroup, contentId: String?, type: ShareType, videoItem: VideoItem) {
        Analytics.sendShare(videoGroup, contentId, type, videoItem)
    }

    @JvmStatic
    fun sendPlaybackEvent(videoInfo: PlaybackInfoState.VideoInfo) {
        val channelId = if (videoInfo.videoGroup is Channel) videoInfo.videoGroup.channelId else null
        val playlistId = if (videoInfo.videoGroup is Playlist) videoInfo.videoGroup.id else null
        // Playlist id wins over channel id here, unlike lastVideoGroup.
        val id = playlistId ?: channelId
        val video = videoInfo.videoItem
        var series: VideoItem?  = null
        val screen = when {
            video.isMovie -> Screen.MOVIE
            video.isEpisode -> {
                series = videoInfo.series
                Screen.EPISODE
            }
            video.isLiveEvent -> Screen.LIVE_EVENT
            else -> when {
                playlistId != null -> Screen.PLAYLIST_VIDEOS
                else -> Screen.CHANNEL_VIDEOS
            }
        }
        goingToScreen(
            ScreenSelection(screen)
                .setBaseUid(id!!)
                .setVideoItem(video)
                .setSeries(series)
        )
    }

}
