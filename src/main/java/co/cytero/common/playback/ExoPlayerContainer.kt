/*
 * Wraps one SimpleExoPlayer and republishes its callbacks as Rx streams. State changes become
 * PlayerState values on a replaying subject that starts at IDLE, and errors become
 * PlayerErrorEvent items on a subject that does not replay. Nothing is published until
 * initWithPlayer has registered the listener, so call it before prepare. prepare raises a flag so
 * the next READY is reported once as PREPARED and later ones as READY. Analytics calls are made
 * alongside buffering, resuming, completion and playback start.
 */
package co.cytero.common.playback

import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ExoPlayerContainer {
    val TAG = "ExoPlayerContainer"
    /**
     * Created once in init with the application context and a default track selector, and never
     * replaced.
     */
    private val mPlayer: SimpleExoPlayer
    /**
     * Has no replay, so a subscriber only sees errors raised after it subscribes.
     */
    private val playerEventSubject = PublishSubject.create<PlayerEvent>()
    /**
     * Replays its latest value to each new subscriber, so onPlayerState delivers the current state
     * at once; the listener also reads it as the previous state.
     */
    private val playerStateSubject = BehaviorSubject.createDefault<PlayerState>(PlayerState.IDLE)
    /**
     * Set by prepare and cleared at the first READY that follows, which turns that READY into
     * PREPARED.
     */
    private var mIsPreparing: Boolean = false

    init {
        this.mPlayer = ExoPlayerFactory.newSimpleInstance(CyteroApplication.getInstance(), DefaultTrackSelector())
    }

    /**
     * Runs the caller's setup block on the player first, then attaches the listener that feeds
     * both subjects; calling it twice adds a second listener and duplicates every event.
     */
    fun initWithPlayer(init: SimpleExoPlayer.() -> Unit) {
        this.mPlayer.init()
        this.mPlayer.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPlayerError(error: ExoPlaybackException?) {
                playerEventSubject.onNext(PlayerErrorEvent(error))
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Read before the onNext calls below, so it holds the state being left.
                val previousState = playerStateSubject.value
                DPLog.it(TAG, "onPlayerStateChanged: from  [%s] to [%s]", previousState, playbackStateToString(playbackState))

                when (playbackState) {
                    // Buffering is reported to analytics as a pause whether or not playback was
                    // meant to continue.
                    Player.STATE_BUFFERING -> {
                        AnalyticsHelper.videoPlayingPaused()

                        playerStateSubject.onNext(PlayerState.BUFFERING)
                    }
                    Player.STATE_READY -> {
                        // A resume is counted only when entering READY from IDLE or BUFFERING with
                        // playWhenReady on; for example READY after BUFFERING counts one, while
                        // READY after PREPARED or READY does not.
                        if ((previousState == PlayerState.IDLE || previousState == PlayerState.BUFFERING) && mPlayer.playWhenReady == true) {
                            AnalyticsHelper.videoPlayingResumed()
                        }

                        if (mIsPreparing) {
                            playerStateSubject.onNext(PlayerState.PREPARED)
                            mIsPreparing = false
                        } else {
                            playerStateSubject.onNext(PlayerState.READY)
                        }
                    }
                    Player.STATE_ENDED -> {
                        // Position and duration are read at the moment playback ends and passed to
                        // the completion analytics call.
                        val currentPosition = mPlayer.currentPosition
                        AnalyticsHelper.videoPlayingCompleted(currentPosition, mPlayer.duration)

                        playerStateSubject.onNext(PlayerState.COMPLETED)
                    }
                    Player.STATE_IDLE -> {
                        playerStateSubject.onNext(PlayerState.IDLE)
                    }
                }
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
            }

            override fun onSeekProcessed() {
            }
        })
    }

    /**
     * Used only for logging; an unknown code is printed with its number instead of being rejected.
     */
    private fun playbackStateToString(state: Int): String {
        return when (state) {
            Player.STATE_READY -> "READY"
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_ENDED -> "ENDED"
            else -> "Unknown state: " + state
        }
    }

    fun prepare(mediaSource: MediaSource) {
        // Set before preparing so the READY reached by this preparation is published as PREPARED.
        this.mIsPreparing = true
        this.mPlayer.prepare(mediaSource)
        // Leaves the player paused once ready; playback starts only when something else turns
        // playWhenReady on.
        this.mPlayer.playWhenReady = false
        AnalyticsHelper.onInitPlayback()
    }

    /** Releases the player, with its playback thread and listener. */
    fun release() {
        this.mPlayer.release()
    }

    fun onPlayerEvent(eventType: EventType?): Observable<PlayerEvent> {
        // A null type passes every event, otherwise only events whose eventType matches; each call
        // returns a new filtered view of the same subject.
        return playerEventSubject.filter { eventType == null || it.eventType == eventType }
    }

    fun onPlayerState(playerState: PlayerState?): Observable<PlayerState> {
        // A null argument passes every state; because the subject replays, a subscriber asking for
        // the current state receives it immediately.
        return playerStateSubject.filter { playerState == null || playerState == it }
    }
}
