// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.MediaSourceEventListener): media source load events.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

public interface MediaSourceEventListener {

    /** A load of the source. */
    final class LoadEventInfo {
        /**
         * LoadEventInfo carries only the URI, time and byte count; ExoPlayer's also holds the
         * DataSpec and the load's duration.
         */
        public final Uri uri;
        public final long elapsedRealtimeMs;
        public final long bytesLoaded;

        public LoadEventInfo(Uri uri, long elapsedRealtimeMs, long bytesLoaded) {
            this.uri = uri;
            this.elapsedRealtimeMs = elapsedRealtimeMs;
            this.bytesLoaded = bytesLoaded;
        }
    }

    /** The media a load is for. */
    final class MediaLoadData {
        public final int dataType;
        public final Format trackFormat;

        public MediaLoadData(int dataType, Format trackFormat) {
            this.dataType = dataType;
            this.trackFormat = trackFormat;
        }
    }

    void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                       MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                         MediaLoadData mediaLoadData);

    void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                        MediaLoadData mediaLoadData);

    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                     MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);

    void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

    void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);
}
