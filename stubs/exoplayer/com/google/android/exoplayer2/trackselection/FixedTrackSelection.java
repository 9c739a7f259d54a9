// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.FixedTrackSelection): one fixed track.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection implements TrackSelection {

    private final TrackGroup mGroup;
    private final int mTrack;

    public FixedTrackSelection(TrackGroup group, int track) {
        mGroup = group;
        mTrack = track;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return mGroup;
    }

    @Override
    public int length() {
        return 1;
    }

    @Override
    public Format getFormat(int index) {
        // Any index gives the one format; ExoPlayer's throws past index 0.
        return mGroup.getFormat(mTrack);
    }
}
