/*
 * Contract for a cast playback target: callers start a video with its channel and ad connector,
 * control it through pause, resume, seek and toggle, read the position, and finally tear down. The
 * discovery hooks default to no-ops, so implementations without device discovery need not override
 * them.
 */
package co.cytero.videoapp.playback

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ads.IAdsPlayerConnector

/**
 * manages basic operations for providing to use [CyteroPlayer]
 * @see [ChromecastManager]
 */
abstract class CastingManager {

    abstract val player: CyteroPlayer?

    abstract fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector)

    abstract fun stop()

    abstract fun resume()

    abstract fun seekTo(position: Long)

    abstract val playbackPosition: Long

    abstract fun togglePlayback()

    abstract fun pause()

    open fun startDiscover() {}

    open fun stopDiscover() {}

    abstract fun teardown()

    abstract fun setPlaybackInitPosition(position: Long)

    abstract fun getDeviceName(): String?
}
