/*
 * Drives playback on a Chromecast receiver through the cast session's `RemoteMediaClient`, behind
 * the common `CyteroPlayer` interface. The client is looked up from the session on every access.
 * With no session or no client, queries return defaults and commands do nothing. `start` builds a
 * `MediaInfo` that carries ad VMAP data in its custom data and loads it with autoplay from
 * position zero; `seekToInitPosition` can apply a saved start position afterwards. The control
 * methods swallow exceptions. The status listener is tracked so it can later be removed from the
 * client.
 */
package co.cytero.videoapp.playback.chromecast

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.playback.CyteroPlayer
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.PlaybackState
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import org.json.JSONObject
import javax.inject.Inject

/**
 * Used for controlling the playback of the video with Chromecast device
 */

class CyteroChromecastPlayer(private val castSession: CastSession?) : CyteroPlayer() {

    /**
     * Filled by the `init` block below. `start` uses it to build the ad information for each
     * video.
     */
    @Inject
    lateinit var mAdsManager: IAdsManager

    /**
     * Holds the last registered listener so that passing null can unregister it.
     */
    private var remoteMediaClientListener: RemoteMediaClient.Listener? = null

    /**
     * Returned by `getCurrentPosition` when there is no remote client.
     */
    private var savedPosition: Long = 0

    private val player: RemoteMediaClient?
        get() = castSession?.remoteMediaClient

    val mediaStatus: MediaStatus?
        get() {
            val player = this.player ?: return null
            return player.mediaStatus
        }

    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun isAlive(): Boolean {
        return this.player != null
    }

    override fun getCurrentPosition(): Long {
        var position: Long = 0
        val player = this.player ?: return savedPosition
        position = player.approximateStreamPosition
        // A negative approximate position is clamped to zero, so -500 reports as 0.
        if (position < 0) {
            position = 0
        }
        return position
    }

    override fun getDuration(): Long {
        var duration: Long = 0
        // Returns 0 when there is no client; otherwise the stream duration is passed through
        // as-is.
        val player = this.player ?: return duration
        duration = player.streamDuration
        return duration
    }

    override fun isPlaying(): Boolean {
        val status = player?.mediaStatus
        return status != null && status.playerState == MediaStatus.PLAYER_STATE_PLAYING
    }

    override fun getPlaybackState(): PlaybackState {
        return player?.mediaStatus?.let { status ->
            return when (status.playerState) {
                MediaStatus.PLAYER_STATE_PLAYING -> PlaybackState.PLAYING
                MediaStatus.PLAYER_STATE_PAUSED -> PlaybackState.PAUSED
                else -> PlaybackState.IDLE
            }
        } ?: PlaybackState.IDLE
    }

    fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector) {
        // if ads, then generate AdsInfo
        val adsInfo = mAdsManager.generateAdsInfo(video, channel, adsPlayerConnector)

        val videoTitle = video.title
        val url = video.url
        val videoType = PlaybackManager.getVideoContentType(video)
        DPLog.it(TAG, "Starting video [%s] [%s]: [%s]", videoType.code, videoTitle, url)
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        movieMetadata.putString(MediaMetadata.KEY_TITLE, videoTitle)

        val customData = JSONObject()
        // Each ad field is added only when it is non-null. With no ads, the receiver gets an empty
        // JSON object as custom data.
        if (adsInfo != null && adsInfo.adTagUrl != null) {
            customData.put("vmapURL", adsInfo.adTagUrl)
        }
        if (adsInfo != null && adsInfo.adsResponse != null) {
            customData.put("vmapString", adsInfo.adsResponse)
        }

        val mediaInfo = MediaInfo.Builder(url).setCustomData(customData).setContentType(videoType.code)
                                                                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                                            .setMetadata(movieMetadata)
                                                                            .build()

        val autoPlay = true
        // Loading always starts at zero with autoplay on; a saved start position is applied
        // separately by `seekToInitPosition`.
        val playPosition = 0
        val mediaLoadPrefs = MediaLoadOptions.Builder().setAutoplay(autoPlay).setPlayPosition(playPosition.toLong()).build()

        try {
            // With no client, nothing is loaded and no callback fires. A failed load is only
            // logged and never reported to the caller.
            val loadResultResult = player?.load(mediaInfo, mediaLoadPrefs)
            loadResultResult?.setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(mediaChannelResult: RemoteMediaClient.MediaChannelResult) {
                    val status = mediaChannelResult.status
                    if (status.isSuccess) {
                        DPLog.it(TAG, "RemoteMediaClient load result: [%s]", mediaChannelResult.status)
                    } else {
                        DPLog.et(TAG, "RemoteMediaClient wasn't able to start: [%s]", mediaChannelResult.status)
                    }
                }
            })
        } catch (e: Exception) {
            DPLog.e(e)
        }

    }

    fun togglePlayback() {
        // Buffering counts as not playing, so toggling while buffering calls `resume`.
        if (isPlaying()) {
            pause()
        } else {
            resume()
        }
    }

    fun resume() {
        try {
            player?.play()
        } catch (ignored: Exception) {
        }
    }

    fun stop() {
        try {
            val player = this.player ?: return
            player.stop()
        } catch (ignored: Exception) {
        }
    }

    fun pause() {
        try {
            player?.pause()
        } catch (ignored: Exception) {
        }
    }

    fun seekTo(position: Long) {
        try {
            player?.seek(position)
        } catch (ignored: Exception) {
        }
    }

    fun seekToInitPosition() {
        try {
            // Only a positive saved position triggers a seek. The value is reset to 0 afterwards,
            // so later calls do nothing. The reset happens even when no client exists and no seek
            // was sent.
            if (mInitPosition > 0) {
                player?.seek(mInitPosition)
                mInitPosition = 0
            }
        } catch (ignored: Exception) {
        }
    }

    fun setOnStatusUpdatedListener(listener: RemoteMediaClient.Listener?) {
        // Null unregisters the stored listener from the current client, if any, and always clears
        // the reference. A non-null listener is stored and added only if a client exists right
        // now; this method does not add it to a client that appears later.
        if (listener == null) {
            if (remoteMediaClientListener != null) {
                val player = this.player
                if (player != null) {
                    player.removeListener(remoteMediaClientListener!!)
                }
                remoteMediaClientListener = null
            }
        } else {
            remoteMediaClientListener = listener
            val player = this.player
            if (player != null) {
                player.addListener(remoteMediaClientListener!!)
            }
        }
    }

    companion object {
        @JvmField
        internal val TAG: String = LogTags.CHROMECAST
    }
}
