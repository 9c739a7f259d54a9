/*
 * Gson target for a moments response: an array of raw moments plus one int time marker for the
 * whole list.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

public class RawMomentsList {
    @SerializedName("moments")
    RawMoment[] mMoments;

    @SerializedName("timemarker")
    int mTimemarker;

    public RawMoment[] getMoments() {
        return mMoments;
    }
    public int getTimemarker() { return mTimemarker; }
}
