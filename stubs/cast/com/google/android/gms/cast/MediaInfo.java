// Stand-in for Google Cast (com.google.android.gms.cast.MediaInfo): the media a receiver is asked to load.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaInfo {

    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;
    public static final long UNKNOWN_DURATION = -1L;

    private final String mContentId;
    private String mContentType;
    private int mStreamType = STREAM_TYPE_NONE;
    private MediaMetadata mMetadata;
    private long mStreamDuration = UNKNOWN_DURATION;

    MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public long getStreamDuration() {
        return mStreamDuration;
    }

    /** Builds a MediaInfo. */
    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            if (contentId == null) {
                throw new IllegalArgumentException("contentId cannot be null");
            }
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        /**
         * The custom data is dropped in this stub, while Cast keeps it on the MediaInfo and
         * returns it from getCustomData.
         */
        public Builder setCustomData(JSONObject customData) {
            return this;
        }

        public Builder setStreamDuration(long duration) {
            mInfo.mStreamDuration = duration;
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
