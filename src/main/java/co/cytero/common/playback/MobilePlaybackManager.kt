/*
 * Subclasses CommonPlaybackManager with PlaybackManagerCallback as its callback type, overriding
 * connector, play, pause and goToNextVideo.
 */
package co.cytero.common.playback

class MobilePlaybackManager : CommonPlaybackManager<PlaybackManagerCallback>() {
    override val connector: PlaybackConnector
        get() = TODO("not implemented")

    override fun play() {
        TODO("not implemented")
    }

    override fun pause() {
        TODO("not implemented")
    }

    override fun goToNextVideo() {
        TODO("not implemented")
    }

}
