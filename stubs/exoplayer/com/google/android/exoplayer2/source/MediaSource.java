// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.MediaSource): a source the stand-in player
// opens once at prepare (loadSource) to learn its duration, manifest and tracks.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {

    /** Identifies a period of the source. */
    final class MediaPeriodId {
        public final int periodIndex;

        public MediaPeriodId(int periodIndex) {
            this.periodIndex = periodIndex;
        }
    }

    /** What a loaded source tells the player (stand-in). */
    final class LoadedSource {
        public final Timeline timeline;
        public final Object manifest;
        public final TrackGroupArray trackGroups;

        public LoadedSource(Timeline timeline, Object manifest, TrackGroupArray trackGroups) {
            this.timeline = timeline;
            this.manifest = manifest;
            this.trackGroups = trackGroups;
        }
    }

    /** Stand-in: reads the source's URL on the calling thread; throws when it can't be read. */
    LoadedSource loadSource() throws IOException;

    void releaseSource();
}
