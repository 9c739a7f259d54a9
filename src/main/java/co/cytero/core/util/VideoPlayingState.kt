/*
 * Enumerates player states: idle, initialized, playing or paused.
 */
package co.cytero.core.util

enum class VideoPlayingState {
        IDLE,
        INITIALIZED,
        PLAYING,
        PAUSED
    }
