// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.DefaultTrackSelector): parameters
// (preferred text language) and the text track choice; every track counts as supported, since nothing is
// decoded. Changing the parameters makes the player select again.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends TrackSelector {

    /** Format support of a track that can be played. */
    protected static final int FORMAT_HANDLED = 4;
    private static final int FORMAT_EXCEEDS_CAPABILITIES = 3;
    private static final int FORMAT_SUPPORT_MASK = 7;

    /** Selection parameters. */
    public static final class Parameters {
        public final String preferredTextLanguage;
        public final boolean exceedRendererCapabilitiesIfNecessary;

        Parameters(String preferredTextLanguage, boolean exceedRendererCapabilitiesIfNecessary) {
            this.preferredTextLanguage = preferredTextLanguage;
            this.exceedRendererCapabilitiesIfNecessary = exceedRendererCapabilitiesIfNecessary;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    /** Builds Parameters. */
    public static final class ParametersBuilder {
        private String mPreferredTextLanguage;
        private boolean mExceedRendererCapabilitiesIfNecessary;

        public ParametersBuilder() {
            this(new Parameters(null, true));
        }

        ParametersBuilder(Parameters parameters) {
            mPreferredTextLanguage = parameters.preferredTextLanguage;
            mExceedRendererCapabilitiesIfNecessary = parameters.exceedRendererCapabilitiesIfNecessary;
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            mPreferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public Parameters build() {
            return new Parameters(mPreferredTextLanguage, mExceedRendererCapabilitiesIfNecessary);
        }
    }

    private Parameters mParameters = new ParametersBuilder().build();

    public DefaultTrackSelector() {}

    public ParametersBuilder buildUponParameters() {
        return mParameters.buildUpon();
    }

    public void setParameters(ParametersBuilder builder) {
        setParameters(builder.build());
    }

    public void setParameters(Parameters parameters) {
        mParameters = parameters;
        invalidate();
    }

    @Override
    public TrackSelectionArray selectTracks(TrackGroupArray trackGroups) throws ExoPlaybackException {
        // Every track is marked FORMAT_HANDLED because no renderer checks it, unlike ExoPlayer,
        // which asks each renderer for its support.
        int[][] formatSupport = new int[trackGroups.length][];
        for (int i = 0; i < trackGroups.length; i++) {
            formatSupport[i] = new int[trackGroups.get(i).length];
            java.util.Arrays.fill(formatSupport[i], FORMAT_HANDLED);
        }
        TrackSelection text = trackGroups.length == 0 ? null : selectTextTrack(trackGroups, formatSupport, mParameters);
        // Only one selection, the text one or null, is returned; ExoPlayer returns one per
        // renderer.
        return new TrackSelectionArray(text);
    }

    /** Picks the text track: the first one in the preferred language, else none. */
    protected TrackSelection selectTextTrack(TrackGroupArray groups, int[][] formatSupport, Parameters params)
            throws ExoPlaybackException {
        // With no preferred language nothing is chosen here, and matching below is a plain prefix
        // test; ExoPlayer normalises language codes and may still pick a default or forced track.
        if (params.preferredTextLanguage == null) {
            return null;
        }
        for (int g = 0; g < groups.length; g++) {
            for (int t = 0; t < groups.get(g).length; t++) {
                String language = groups.get(g).getFormat(t).language;
                if (isSupported(formatSupport[g][t], params.exceedRendererCapabilitiesIfNecessary)
                        && language != null && language.startsWith(params.preferredTextLanguage)) {
                    return new FixedTrackSelection(groups.get(g), t);
                }
            }
        }
        return null;
    }

    protected static boolean isSupported(int formatSupport, boolean allowExceedsCapabilities) {
        int support = formatSupport & FORMAT_SUPPORT_MASK;
        return support == FORMAT_HANDLED || (allowExceedsCapabilities && support == FORMAT_EXCEEDS_CAPABILITIES);
    }
}
