/*
 * Gson target for one moment as received, holding its id, user id and tag but no time marker.
 * Moment adds the marker.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

public class RawMoment {
    @SerializedName("_id")
    String mId;
    @SerializedName("userId")
    String mUserId;
    @SerializedName("tag")
    String mTag;

    public String getId() {
        return mId;
    }

    public String getTag() {
        return mTag;
    }

    public String getUserId() {
        return mUserId;
    }
}
