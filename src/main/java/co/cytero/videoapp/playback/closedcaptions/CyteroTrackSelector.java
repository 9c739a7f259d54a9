/*
 * Extends ExoPlayer's DefaultTrackSelector so that ClosedCaptionsManager decides the text track,
 * while other track types keep the base selection. The manager passed in must also get this
 * selector through setSelector, because the two call into each other.
 */
package co.cytero.videoapp.playback.closedcaptions;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

public class CyteroTrackSelector extends DefaultTrackSelector {
    private ClosedCaptionsManager mClosedCaptionsManager;

    public CyteroTrackSelector(ClosedCaptionsManager closedCaptionsManager) {
        mClosedCaptionsManager = closedCaptionsManager;
    }

    /**
     * Exposes the base class's protected support check so ClosedCaptionsManager can filter tracks
     * with it.
     */
    public boolean isFormatSupported(int formatSupport, boolean allowExceedsCapabilities) {
        return isSupported(formatSupport, allowExceedsCapabilities);
    }

    @Override
    @Nullable
    protected TrackSelection selectTextTrack(TrackGroupArray groups, int[][] formatSupport, Parameters params)
            throws ExoPlaybackException {
        return mClosedCaptionsManager.getClosedCaptionsTrackBySettings(groups, formatSupport, params);
    }

    /**
     * Changes only the preferred text language and keeps all other parameters. A null language
     * leads the manager to pick no text track.
     */
    public void selectSubtitle(String language) {
        setParameters(buildUponParameters().setPreferredTextLanguage(language));
    }
}
