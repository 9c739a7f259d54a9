/*
 * States published by ExoPlayerContainer; PREPARED marks only the first READY after each prepare.
 */
package co.cytero.common.playback

enum class PlayerState {
    IDLE,
    PREPARED,
    READY,
    BUFFERING,
    COMPLETED
}
