/*
 * Per-item ad override that Gson fills from the JSON keys "show" and "offsets"; it has getters
 * only.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdsOverride {

    @SerializedName("offsets")
    private List<Float> mOffsets;

    @SerializedName("show")
    private boolean mIsShown;

    public boolean isShown() {
        return mIsShown;
    }

    public List<Float> getOffsets() {
        return mOffsets;
    }
}
