// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.TrackSelector): picks tracks for the
// stand-in player and tells it when its selections are no longer valid.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    /** Told when the selections must be made again. */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener mListener;

    public final void init(InvalidationListener listener) {
        mListener = listener;
    }

    /** Stand-in: selects among the tracks of a prepared source (all of them are text tracks here). */
    public abstract TrackSelectionArray selectTracks(TrackGroupArray trackGroups) throws ExoPlaybackException;

    protected final void invalidate() {
        if (mListener != null) {
            mListener.onTrackSelectionsInvalidated();
        }
    }
}
