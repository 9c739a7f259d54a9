// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.SimpleExoPlayer): a player that decodes nothing but
// keeps real player state. prepare() opens the media source (an unreachable URL ends in onPlayerError and IDLE),
// then BUFFERING -> READY; the position advances with the clock (SystemClock) while READY and playing, and the
// player ends (or loops, with a repeat mode) after the duration the source reported. Listener callbacks come on
// the thread that made the player, in ExoPlayer's order.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    /** Video events. */
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Context mContext;
    private final Handler mHandler;
    private final TrackSelector mTrackSelector;
    private final CopyOnWriteArraySet<Player.EventListener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * Video listeners are stored but never called. Unlike the library, this stub reports no video
     * size and no first rendered frame.
     */
    private final CopyOnWriteArraySet<VideoListener> mVideoListeners = new CopyOnWriteArraySet<>();
    private final Runnable mClockCheck = this::onClockCheck;

    /**
     * The text output is only stored and never receives cues, whereas the library sends subtitle
     * cues to it during playback.
     */
    private TextOutput mTextOutput;
    private Surface mSurface;
    private MediaSource mSource;
    private Timeline mTimeline = Timeline.EMPTY;
    private Object mManifest;
    private TrackGroupArray mTrackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray mTrackSelections = new TrackSelectionArray();

    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private int mRepeatMode = REPEAT_MODE_OFF;
    /**
     * Loading is on only from prepare until READY or an error. The library's flag also turns on
     * while more media loads during playback.
     */
    private boolean mLoading;
    private boolean mReleased;
    /** Bumped by prepare, stop and release, so work posted for an older preparation is dropped. */
    private int mGeneration;

    private long mDurationMs = C.TIME_UNSET;
    private long mPositionMs;
    private long mPositionSetAtMs = SystemClock.elapsedRealtime();

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        mContext = context;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        mTrackSelector = trackSelector;
        if (trackSelector != null) {
            trackSelector.init(this::onTrackSelectionsInvalidated);
        }
    }

    // region Player

    @Override
    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        mListeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        mVideoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        mVideoListeners.remove(listener);
    }

    /**
     * The surface is only kept and nothing is drawn to it, unlike the library, which renders video
     * frames onto it.
     */
    public void setVideoSurface(Surface surface) {
        mSurface = surface;
    }

    public void setTextOutput(TextOutput output) {
        mTextOutput = output;
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mReleased || mPlayWhenReady == playWhenReady) {
            return;
        }
        freezePosition();
        mPlayWhenReady = playWhenReady;
        for (Player.EventListener l : mListeners) {
            l.onPlayerStateChanged(mPlayWhenReady, mState);
        }
        scheduleClockCheck();
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (mRepeatMode == repeatMode) {
            return;
        }
        mRepeatMode = repeatMode;
        for (Player.EventListener l : mListeners) {
            l.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public int getRepeatMode() {
        return mRepeatMode;
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    @Override
    public Object getCurrentManifest() {
        return mManifest;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getCurrentPosition() {
        if (mState == STATE_READY && mPlayWhenReady) {
            long position = mPositionMs + (SystemClock.elapsedRealtime() - mPositionSetAtMs);
            return mDurationMs != C.TIME_UNSET ? Math.min(position, mDurationMs) : position;
        }
        return mPositionMs;
    }

    @Override
    public long getBufferedPosition() {
        // Once the duration is known and the player is not IDLE, the whole duration counts as
        // buffered. The library reports how far media has actually been loaded.
        return mDurationMs != C.TIME_UNSET && mState != STATE_IDLE ? mDurationMs : getCurrentPosition();
    }

    // endregion

    // region Preparation

    /**
     * Opens the source at once (its URL is read here), then reports the outcome through the handler:
     * timeline, tracks, loading off and READY, or the error and IDLE.
     */
    @Override
    public void prepare(MediaSource mediaSource) {
        if (mReleased) {
            return;
        }
        if (mSource != null && mSource != mediaSource) {
            mSource.releaseSource();
        }
        mSource = mediaSource;
        final int generation = ++mGeneration;
        mHandler.removeCallbacks(mClockCheck);
        mPositionMs = 0;
        mPositionSetAtMs = SystemClock.elapsedRealtime();
        mDurationMs = C.TIME_UNSET;
        if (!mTimeline.isEmpty() || mManifest != null) {
            mTimeline = Timeline.EMPTY;
            mManifest = null;
            for (Player.EventListener l : mListeners) {
                l.onTimelineChanged(mTimeline, null, TIMELINE_CHANGE_REASON_RESET);
            }
        }
        mTrackGroups = TrackGroupArray.EMPTY;
        mTrackSelections = new TrackSelectionArray();
        setState(STATE_BUFFERING);
        setLoading(true);

        MediaSource.LoadedSource loaded = null;
        IOException error = null;
        try {
            // The source is opened synchronously on the caller's thread. The library loads media
            // on its own playback thread, and its prepare returns at once.
            loaded = mediaSource.loadSource();
        } catch (IOException e) {
            error = e;
        }
        final MediaSource.LoadedSource result = loaded;
        final IOException failure = error;
        mHandler.post(() -> {
            if (generation != mGeneration) {
                return;
            }
            if (failure != null) {
                onSourceError(generation, failure);
            } else {
                onSourceLoaded(generation, result);
            }
        });
    }

    private void onSourceLoaded(int generation, MediaSource.LoadedSource loaded) {
        mTimeline = loaded.timeline;
        mManifest = loaded.manifest;
        mDurationMs = loaded.timeline.getDurationMs();
        for (Player.EventListener l : mListeners) {
            l.onTimelineChanged(mTimeline, mManifest, TIMELINE_CHANGE_REASON_PREPARED);
        }
        if (generation != mGeneration) {
            return;
        }
        mTrackGroups = loaded.trackGroups;
        try {
            mTrackSelections = mTrackSelector != null
                    ? mTrackSelector.selectTracks(mTrackGroups) : new TrackSelectionArray();
        } catch (ExoPlaybackException e) {
            reportError(generation, e);
            return;
        }
        for (Player.EventListener l : mListeners) {
            l.onTracksChanged(mTrackGroups, mTrackSelections);
        }
        if (generation != mGeneration) {
            return;
        }
        setLoading(false);
        setState(STATE_READY);
    }

    private void onSourceError(int generation, IOException error) {
        reportError(generation, ExoPlaybackException.createForSource(error));
    }

    private void reportError(int generation, ExoPlaybackException error) {
        setLoading(false);
        for (Player.EventListener l : mListeners) {
            l.onPlayerError(error);
        }
        if (generation != mGeneration) {
            return;
        }
        setState(STATE_IDLE);
    }

    private void onTrackSelectionsInvalidated() {
        if (mReleased || mTrackSelector == null || mState == STATE_IDLE || mTimeline.isEmpty()) {
            return;
        }
        int generation = mGeneration;
        try {
            mTrackSelections = mTrackSelector.selectTracks(mTrackGroups);
        } catch (ExoPlaybackException e) {
            reportError(generation, e);
            return;
        }
        for (Player.EventListener l : mListeners) {
            l.onTracksChanged(mTrackGroups, mTrackSelections);
        }
    }

    // endregion

    // region Seek, stop, release

    /**
     * Moves the position at once (onPositionDiscontinuity); a prepared player then buffers, reports
     * onSeekProcessed and is READY again.
     */
    @Override
    public void seekTo(long positionMs) {
        if (mReleased) {
            return;
        }
        long target = Math.max(0, positionMs);
        if (mDurationMs != C.TIME_UNSET) {
            target = Math.min(target, mDurationMs);
        }
        mPositionMs = target;
        mPositionSetAtMs = SystemClock.elapsedRealtime();
        for (Player.EventListener l : mListeners) {
            l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        final int generation = mGeneration;
        final boolean rebuffer = mState == STATE_READY || mState == STATE_ENDED;
        if (rebuffer) {
            setState(STATE_BUFFERING);
        }
        mHandler.post(() -> {
            if (generation != mGeneration) {
                return;
            }
            for (Player.EventListener l : mListeners) {
                l.onSeekProcessed();
            }
            if (rebuffer && generation == mGeneration && mState == STATE_BUFFERING) {
                setState(STATE_READY);
            }
        });
    }

    @Override
    public void stop() {
        if (mReleased) {
            return;
        }
        mGeneration++;
        mHandler.removeCallbacks(mClockCheck);
        if (mSource != null) {
            mSource.releaseSource();
            mSource = null;
        }
        setLoading(false);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (mReleased) {
            return;
        }
        freezePosition();
        mReleased = true;
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
        if (mSource != null) {
            mSource.releaseSource();
            mSource = null;
        }
        mListeners.clear();
        mVideoListeners.clear();
        mTextOutput = null;
        mSurface = null;
    }

    // endregion

    // region Clock

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        freezePosition();
        mState = state;
        for (Player.EventListener l : mListeners) {
            l.onPlayerStateChanged(mPlayWhenReady, state);
        }
        scheduleClockCheck();
    }

    private void setLoading(boolean loading) {
        if (mLoading == loading) {
            return;
        }
        mLoading = loading;
        for (Player.EventListener l : mListeners) {
            l.onLoadingChanged(loading);
        }
    }

    private void freezePosition() {
        mPositionMs = getCurrentPosition();
        mPositionSetAtMs = SystemClock.elapsedRealtime();
    }

    private void scheduleClockCheck() {
        mHandler.removeCallbacks(mClockCheck);
        if (!mReleased && mState == STATE_READY && mPlayWhenReady && mDurationMs != C.TIME_UNSET) {
            mHandler.postDelayed(mClockCheck, Math.max(0, mDurationMs - getCurrentPosition()));
        }
    }

    /** The end of the media: loops with a repeat mode, else ENDED at the duration. */
    private void onClockCheck() {
        if (mReleased || mState != STATE_READY || !mPlayWhenReady || mDurationMs == C.TIME_UNSET) {
            return;
        }
        if (getCurrentPosition() < mDurationMs) {
            scheduleClockCheck();
            return;
        }
        if (mRepeatMode != REPEAT_MODE_OFF) {
            mPositionMs = 0;
            mPositionSetAtMs = SystemClock.elapsedRealtime();
            for (Player.EventListener l : mListeners) {
                l.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
            scheduleClockCheck();
        } else {
            freezePosition();
            mPositionMs = mDurationMs;
            setState(STATE_ENDED);
        }
    }

    // endregion
}
