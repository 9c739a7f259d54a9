// Stand-in for ExoPlayer 2's leanback extension (com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter):
// joins the stand-in SimpleExoPlayer to a leanback glue. Transport calls go to the player; the player's events
// go to the glue's callback (prepared, play state, buffering, duration, position, completion, errors), and
// while progress updating is on the position is reported every update period.
package com.google.android.exoplayer2.ext.leanback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.media.PlaybackGlueHost;
import android.support.v17.leanback.media.PlayerAdapter;
import android.support.v17.leanback.media.SurfaceHolderGlueHost;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

public final class LeanbackPlayerAdapter extends PlayerAdapter {

    private final Context mContext;
    private final SimpleExoPlayer mPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mUpdatePeriodMs;
    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            Callback callback = getCallback();
            if (callback != null) {
                callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
                callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);
            }
            mHandler.postDelayed(this, mUpdatePeriodMs);
        }
    };

    private SurfaceHolderGlueHost mSurfaceHolderGlueHost;
    private boolean mHasSurface;
    private boolean mLastReportedPrepared;

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mPlayer.setVideoSurface(holder.getSurface());
            mHasSurface = true;
            notifyStateChanged();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mPlayer.setVideoSurface(null);
            mHasSurface = false;
            notifyStateChanged();
        }
    };

    private final Player.EventListener mPlayerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            notifyStateChanged();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Callback callback = getCallback();
            if (callback != null) {
                callback.onError(LeanbackPlayerAdapter.this, error.type, String.valueOf(error.getMessage()));
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Callback callback = getCallback();
            if (callback != null) {
                callback.onDurationChanged(LeanbackPlayerAdapter.this);
                callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
                callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Callback callback = getCallback();
            if (callback != null) {
                callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
            }
        }
    };

    public LeanbackPlayerAdapter(Context context, SimpleExoPlayer player, int updatePeriodMs) {
        mContext = context;
        mPlayer = player;
        mUpdatePeriodMs = updatePeriodMs;
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        if (host instanceof SurfaceHolderGlueHost) {
            mSurfaceHolderGlueHost = (SurfaceHolderGlueHost) host;
            mSurfaceHolderGlueHost.setSurfaceHolderCallback(mSurfaceCallback);
        }
        notifyStateChanged();
        // Only the player listener is added. The library's adapter also registers a video listener
        // and forwards video size changes to the glue's callback. This stub never calls
        // onVideoSizeChanged.
        mPlayer.addListener(mPlayerListener);
    }

    @Override
    public void onDetachedFromHost() {
        mPlayer.removeListener(mPlayerListener);
        if (mSurfaceHolderGlueHost != null) {
            mSurfaceHolderGlueHost.setSurfaceHolderCallback(null);
            mSurfaceHolderGlueHost = null;
        }
        mHasSurface = false;
        Callback callback = getCallback();
        if (callback != null) {
            callback.onBufferingStateChanged(this, false);
            callback.onPlayStateChanged(this);
        }
        mLastReportedPrepared = false;
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        mHandler.removeCallbacks(mUpdateProgress);
        if (enabled) {
            mHandler.post(mUpdateProgress);
        }
    }

    @Override
    public boolean isPlaying() {
        int state = mPlayer.getPlaybackState();
        return state != Player.STATE_IDLE && state != Player.STATE_ENDED && mPlayer.getPlayWhenReady();
    }

    @Override
    public long getDuration() {
        long duration = mPlayer.getDuration();
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getPlaybackState() == Player.STATE_IDLE ? -1 : mPlayer.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return mPlayer.getBufferedPosition();
    }

    @Override
    public void play() {
        if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
            mPlayer.seekTo(0);
        }
        mPlayer.setPlayWhenReady(true);
        Callback callback = getCallback();
        if (callback != null) {
            callback.onPlayStateChanged(this);
        }
    }

    @Override
    public void pause() {
        mPlayer.setPlayWhenReady(false);
        Callback callback = getCallback();
        if (callback != null) {
            callback.onPlayStateChanged(this);
        }
    }

    @Override
    public void seekTo(long positionInMs) {
        mPlayer.seekTo(positionInMs);
    }

    @Override
    public boolean isPrepared() {
        return mPlayer.getPlaybackState() != Player.STATE_IDLE
                && (mSurfaceHolderGlueHost == null || mHasSurface);
    }

    private void notifyStateChanged() {
        Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        int state = mPlayer.getPlaybackState();
        boolean prepared = isPrepared();
        if (mLastReportedPrepared != prepared) {
            mLastReportedPrepared = prepared;
            callback.onPreparedStateChanged(this);
        }
        callback.onPlayStateChanged(this);
        callback.onBufferingStateChanged(this, state == Player.STATE_BUFFERING);
        callback.onDurationChanged(this);
        callback.onCurrentPositionChanged(this);
        callback.onBufferedPositionChanged(this);
        if (state == Player.STATE_ENDED) {
            callback.onPlayCompleted(this);
        }
    }
}
