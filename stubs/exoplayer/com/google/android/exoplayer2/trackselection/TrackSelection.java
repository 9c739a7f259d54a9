// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.TrackSelection): selected tracks of a group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    TrackGroup getTrackGroup();

    int length();

    Format getFormat(int index);
}
