/*
 * Contract for shared playback status, which includes where playback goes (destination), its
 * current state and seek requests. The two getters hand out the subjects themselves, so callers
 * can read the latest value at once or subscribe for later updates.
 */
package co.cytero.videoapp.repositories

import co.cytero.videoapp.playback.PlaybackDestination
import co.cytero.videoapp.util.PlaybackState

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

interface IPlaybackRepository {

    fun setPlaybackDestinationState(playbackDestination: PlaybackDestination)
    fun setPlaybackState(playbackState: PlaybackState)
    fun setLastSeek(toPositionInMs: Long)

    fun onSeek(): Observable<Long>

    /**
     * Returns the subject itself rather than a read-only view, so a holder can also push values
     * into it.
     */
    fun getPlaybackDestination(): BehaviorSubject<PlaybackDestination>
    fun getPlaybackState(): BehaviorSubject<PlaybackState>

    fun isPlayingLocally(): Boolean
}
