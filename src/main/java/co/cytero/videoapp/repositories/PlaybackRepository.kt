/*
 * Holds playback state, destination and seek events in Rx subjects, so one injected instance can
 * be shared by players and UI. The state and destination subjects always hold a value, and they
 * start as IDLE and LOCAL. Seeks are one-shot events that are not kept. Setters push into the
 * subjects, and observers subscribe through the getters or onSeek.
 */
package co.cytero.videoapp.repositories

import co.cytero.videoapp.playback.PlaybackDestination
import co.cytero.videoapp.util.PlaybackState

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

class PlaybackRepository @Inject constructor() : IPlaybackRepository {

    /**
     * The subject returned here is initialised further down. That is fine because methods only run
     * after construction has finished.
     */
    override fun getPlaybackState(): BehaviorSubject<PlaybackState> {
        return playbackState
    }

    /**
     * A PublishSubject has no replay, so a subscriber sees only seeks made after it subscribed.
     */
    private val lastSeekToMs: PublishSubject<Long> = PublishSubject.create()

    private val playbackState = BehaviorSubject.createDefault(PlaybackState.IDLE)
    private val playbackDestination = BehaviorSubject.createDefault(PlaybackDestination.LOCAL)

    override fun isPlayingLocally(): Boolean {
        // Reads the subject's current value, so this is true until a different destination is set,
        // because the default is LOCAL.
        return getPlaybackDestination().value == PlaybackDestination.LOCAL
    }

    override fun onSeek(): Observable<Long> {
        return lastSeekToMs
    }

    override fun setPlaybackState(playbackState: PlaybackState) {
        this.playbackState.onNext(playbackState)
    }

    override fun getPlaybackDestination(): BehaviorSubject<PlaybackDestination> {
        return playbackDestination
    }

    override fun setPlaybackDestinationState(playbackDestination: PlaybackDestination) {
        this.playbackDestination.onNext(playbackDestination)
    }

    override fun setLastSeek(toPositionInMs: Long) {
        lastSeekToMs.onNext(toPositionInMs)
    }
}
