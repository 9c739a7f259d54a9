// Stand-in for Google Cast (com.google.android.gms.cast.MediaLoadOptions): autoplay and start position.
package com.google.android.gms.cast;

public final class MediaLoadOptions {

    private final boolean mAutoplay;
    private final long mPlayPosition;

    MediaLoadOptions(boolean autoplay, long playPosition) {
        mAutoplay = autoplay;
        mPlayPosition = playPosition;
    }

    public boolean getAutoplay() {
        return mAutoplay;
    }

    public long getPlayPosition() {
        return mPlayPosition;
    }

    /** Builds MediaLoadOptions. */
    public static class Builder {
        private boolean mAutoplay = true;
        private long mPlayPosition;

        public Builder() {}

        public Builder setAutoplay(boolean autoplay) {
            mAutoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            mPlayPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(mAutoplay, mPlayPosition);
        }
    }
}
