/*
 * Holds the single shared PlaybackInfoState used by playback analytics.
 */
package co.cytero.core.util

object AppManager {
    @JvmStatic
    val playbackInfoState =  PlaybackInfoState()
}
