/*
 * Three ad playback stages, in order: idle, requested, playing.
 */
package co.cytero.core.util

enum class AdsPlayingState {
    IDLE,
    REQUESTED,
    PLAYING,
}
