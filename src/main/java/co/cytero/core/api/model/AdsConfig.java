/*
 * Ad scheduling settings for a channel: frequency and offset lists, an enabled flag and the ad
 * source, all fixed at construction.
 */
package co.cytero.core.api.model;

import java.io.Serializable;
import java.util.List;

public class AdsConfig
          implements Serializable {

    private List<Integer> mFrequency;
    private List<Float> mOffsets;
    private boolean mEnabled;
    private AdsSource mSource;

    public AdsConfig(List<Integer> frequency, List<Float> offsets, boolean enabled, AdsSource source) {
        mFrequency = frequency;
        mOffsets = offsets;
        mEnabled = enabled;
        mSource = source;
    }

    public List<Integer> getFrequency() {
        return mFrequency;
    }

    public List<Float> getOffsets() {
        return mOffsets;
    }

    /**
     * Enabled only when the flag is true and a source exists, so a config with the flag set but no
     * source counts as disabled.
     */
    public boolean isEnabled() {
        return mEnabled && mSource != null;
    }

    public AdsSource getSource() {
        return mSource;
    }

    public String toString() {
        return String.format("AdsConfig[Frequency:%s, Offsets:%s, Enabled:[%s], Source:[%s]]", mFrequency, mOffsets, mEnabled, mSource);
    }
}
