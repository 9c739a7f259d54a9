// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.TrackGroupArray): the track groups of a source.
package com.google.android.exoplayer2.source;

/**
 * Unlike ExoPlayer's, this has no indexOf or equals.
 */
public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;
    private final TrackGroup[] mTrackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        mTrackGroups = trackGroups;
        length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return mTrackGroups[index];
    }
}
