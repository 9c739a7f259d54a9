// Stand-in for Google Cast: not a Cast class. The media state of a stand-in receiver, shared by
// RemoteMediaPlayer and framework.media.RemoteMediaClient. It records what is loaded and played: PLAYING or
// PAUSED after a load, a position that advances with the clock while PLAYING, IDLE (FINISHED) after the
// media's duration (MediaInfo's, else a fixed STAND_IN_DURATION_MS), IDLE (CANCELED) on stop. Each change is
// reported on the main looper.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInMediaSession {

    public static final long STAND_IN_DURATION_MS = 60_000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStatusListener;
    private final Runnable mEnd = this::onEnd;
    private final List<String> mLoadedContentIds = Collections.synchronizedList(new ArrayList<String>());

    private MediaInfo mMediaInfo;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mPositionMs;
    private long mPositionSetAtMs;

    /** statusListener is run (on the main looper) after each change. */
    public StandInMediaSession(Runnable statusListener) {
        mStatusListener = statusListener;
    }

    public synchronized void load(MediaInfo mediaInfo, boolean autoplay, long positionMs) {
        mMediaInfo = mediaInfo;
        mLoadedContentIds.add(mediaInfo.getContentId());
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
        setPosition(positionMs);
        setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
    }

    public synchronized void play() {
        if (mMediaInfo != null && mPlayerState == MediaStatus.PLAYER_STATE_PAUSED) {
            setPosition(getApproximateStreamPosition());
            setState(MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    public synchronized void pause() {
        if (mMediaInfo != null && mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            setPosition(getApproximateStreamPosition());
            setState(MediaStatus.PLAYER_STATE_PAUSED);
        }
    }

    public synchronized void stop() {
        if (mMediaInfo != null && mPlayerState != MediaStatus.PLAYER_STATE_IDLE) {
            setPosition(getApproximateStreamPosition());
            mIdleReason = MediaStatus.IDLE_REASON_CANCELED;
            setState(MediaStatus.PLAYER_STATE_IDLE);
        }
    }

    public synchronized void seek(long positionMs) {
        if (mMediaInfo != null) {
            setPosition(Math.max(0, Math.min(positionMs, getStreamDuration())));
            setState(mPlayerState);
        }
    }

    /** Reports the status once more. */
    public void requestStatus() {
        mHandler.post(mStatusListener);
    }

    /** Null until something was loaded. */
    public synchronized MediaStatus getMediaStatus() {
        return mMediaInfo == null ? null
                : new MediaStatus(mMediaInfo, mPlayerState, mIdleReason, getApproximateStreamPosition());
    }

    public synchronized long getApproximateStreamPosition() {
        if (mPlayerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return mPositionMs;
        }
        return Math.min(getStreamDuration(), mPositionMs + SystemClock.elapsedRealtime() - mPositionSetAtMs);
    }

    public synchronized long getStreamDuration() {
        if (mMediaInfo == null) {
            return 0;
        }
        return mMediaInfo.getStreamDuration() > 0 ? mMediaInfo.getStreamDuration() : STAND_IN_DURATION_MS;
    }

    /** The content ids loaded so far. */
    public List<String> getLoadedContentIds() {
        return mLoadedContentIds;
    }

    private void setPosition(long positionMs) {
        mPositionMs = positionMs;
        mPositionSetAtMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        mPlayerState = state;
        mHandler.removeCallbacks(mEnd);
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            mHandler.postDelayed(mEnd, Math.max(0, getStreamDuration() - mPositionMs));
        }
        mHandler.post(mStatusListener);
    }

    private synchronized void onEnd() {
        if (mPlayerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return;
        }
        setPosition(getStreamDuration());
        mIdleReason = MediaStatus.IDLE_REASON_FINISHED;
        setState(MediaStatus.PLAYER_STATE_IDLE);
    }
}
