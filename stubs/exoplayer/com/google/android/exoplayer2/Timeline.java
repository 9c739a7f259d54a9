// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.Timeline): one window whose duration the media
// source reported (C.TIME_UNSET when it is not known).
package com.google.android.exoplayer2;

public class Timeline {

    public static final Timeline EMPTY = new Timeline(C.TIME_UNSET, true);

    private final long mDurationMs;
    private final boolean mEmpty;

    public Timeline(long durationMs) {
        this(durationMs, false);
    }

    private Timeline(long durationMs, boolean empty) {
        mDurationMs = durationMs;
        mEmpty = empty;
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    /** Duration of the single window in milliseconds, or C.TIME_UNSET. */
    public long getDurationMs() {
        return mDurationMs;
    }
}
