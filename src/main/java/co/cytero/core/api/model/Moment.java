/*
 * Holds one user moment: an id, a user id, a time marker and a tag, with Gson mapping the keys
 * _id, timemarker and tag. The second constructor copies the id, user and tag from a RawMoment and
 * takes the marker separately. That matches the single int marker RawMomentsList carries beside
 * its raw moments.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Moment implements Serializable {
    @SerializedName("_id")
    private String mId;
    private String mUserId;
    @SerializedName("timemarker")
    private long mTimeMarker;
    @SerializedName("tag")
    private String mTag;

    public Moment(String id, String userId, long timeMarker, String tag) {
        mId = id;
        mUserId = userId;
        mTimeMarker = timeMarker;
        mTag = tag;
    }

    public Moment(RawMoment rawMoment, int timeMarker) {
        mId = rawMoment.getId();
        mUserId = rawMoment.getUserId();
        mTimeMarker = timeMarker;
        mTag = rawMoment.getTag();
    }

    public String getId() {
        return mId;
    }

    public String getUserId() {
        return mUserId;
    }

    public long getTimeMarker() {
        return mTimeMarker;
    }

    public String getTag() {
        return mTag;
    }
}
