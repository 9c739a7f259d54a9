// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.TrackGroup): formats of one group of tracks.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {

    public final int length;
    private final Format[] mFormats;

    /**
     * Real TrackGroup rejects zero formats; this stub accepts them.
     */
    public TrackGroup(Format... formats) {
        mFormats = formats;
        length = formats.length;
    }

    public Format getFormat(int index) {
        return mFormats[index];
    }
}
