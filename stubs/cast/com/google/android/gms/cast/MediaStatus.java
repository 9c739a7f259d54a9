// Stand-in for Google Cast (com.google.android.gms.cast.MediaStatus): a snapshot of a receiver's media state.
package com.google.android.gms.cast;

public final class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    private final MediaInfo mMediaInfo;
    private final int mPlayerState;
    private final int mIdleReason;
    private final long mStreamPosition;

    MediaStatus(MediaInfo mediaInfo, int playerState, int idleReason, long streamPosition) {
        mMediaInfo = mediaInfo;
        mPlayerState = playerState;
        mIdleReason = idleReason;
        mStreamPosition = streamPosition;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public long getStreamPosition() {
        return mStreamPosition;
    }
}
