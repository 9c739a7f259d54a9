/*
 * Describes one playlist entry by id and source string and acts as an AdsItem, where any source
 * other than video counts as an ad. The AdsItem answers are fixed: VAST only, no VMAP, and no size
 * or extra parameters.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class PlaylistItem implements AdsItem, Serializable {
    @SerializedName("id")
    private String mId;

    @SerializedName("source")
    private String mSource;

    private static final String SOURCE_VIDEO = "video";

    public PlaylistItem(String id, String source) {
        mId = id;
        mSource = source;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    /**
     * A null or unrecognised source also counts as an ad. hasKnownAdType separately asks AdsSource
     * whether the source is a known ad type.
     */
    public boolean isAds() {
        return !SOURCE_VIDEO.equals(mSource);
    }

    public boolean hasKnownAdType() {
        return AdsSource.isKnownType(mSource);
    }

    // ========= AdsItem interface

    @Override
    public boolean isVast() {
        return true;
    }

    @Override
    public boolean isVmap() {
        return false;
    }

    @Override
    public String getDoubleClickSz() {
        return null;
    }

    @Override
    public Map<String, String> getExtraParams() {
        return null;
    }
}
