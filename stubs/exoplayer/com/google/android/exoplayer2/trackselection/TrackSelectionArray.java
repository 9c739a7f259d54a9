// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.TrackSelectionArray): the selections of
// a player, null where nothing is selected.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public final int length;
    private final TrackSelection[] mSelections;

    public TrackSelectionArray(TrackSelection... selections) {
        mSelections = selections;
        length = selections.length;
    }

    public TrackSelection get(int index) {
        return mSelections[index];
    }
}
