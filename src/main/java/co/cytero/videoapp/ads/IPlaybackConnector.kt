/*
 * Lets ads code pause the local player with a given playback state.
 */
package co.cytero.videoapp.ads

import co.cytero.videoapp.util.PlaybackState

interface IPlaybackConnector {
	fun pauseLocalPlayer(playingState: PlaybackState)
}
