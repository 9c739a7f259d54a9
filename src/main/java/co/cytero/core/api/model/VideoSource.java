/*
 * Identifies where a video comes from with a uid and a source name, which is compared against the
 * Cytero, Youtube and Facebook constants ignoring case. Instances come from Gson, from the two
 * search-result factories or from the constructors. VideoSource(uid) and cytero(uid) both fix the
 * source to Cytero.
 */
package co.cytero.core.api.model;

import co.cytero.core.util.DPLog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSource implements Serializable {
    public static final String CYTERO = "Cytero";
    public static final String YOUTUBE = "Youtube";
    public static final String FACEBOOK = "Facebook";

    @SerializedName("uid")
    private String mUid;

    @SerializedName("source")
    private String mSource;


    VideoSource() {
        // Called from Gson.
    }

    public VideoSource(String uid, String source) {
        mUid = uid;
        mSource = source;
    }

    VideoSource(String uid) {
        mSource = CYTERO;
        mUid = uid;
    }

    public static VideoSource fromJsonString(Gson gson, String jsonString) {
        return gson.fromJson(jsonString, VideoSource.class);
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Any source that is not YouTube or Facebook, including null or an unknown one, counts as
     * Cytero. Case is ignored.
     */
    public boolean isCytero() {
        return !YOUTUBE.equalsIgnoreCase(mSource) && !FACEBOOK.equalsIgnoreCase(mSource);
    }

    /**
     * Case is ignored, so youtube and YOUTUBE both match.
     */
    public boolean isYoutube() {
        return YOUTUBE.equalsIgnoreCase(mSource);
    }

    public String getSource() {
        return mSource;
    }

    @Override
    public String toString() {
        return String.format("VideoSource Uid=[%s], Source=[%s]", mUid, mSource);
    }

    /**
     * Reads uid and then source. A JSONException is logged and the partly filled object is still
     * returned, so a missing source stays null and isCytero then reports true.
     */
    static VideoSource fromSearchResultItem(JSONObject sourceJson) {
        VideoSource source = new VideoSource();
        try {
            source.mUid = sourceJson.getString("uid");
            source.mSource = sourceJson.getString("source");
        } catch (JSONException e) {
            DPLog.e(e);
        }
        return source;
    }

    /**
     * Has no catch, unlike the org.json variant, so uid and source must both be present as strings
     * for this to return.
     */
    static VideoSource fromSearchResultItem(JsonObject sourceJson) {
        VideoSource source = new VideoSource();
        source.mUid = sourceJson.get("uid").getAsString();
        source.mSource = sourceJson.get("source").getAsString();
        return source;
    }

    public static VideoSource cytero(String uid) {
        VideoSource s  = new VideoSource();
        s.mUid = uid;
        s.mSource = CYTERO;
        return s;
    }

    /**
     * Overwrites any earlier source, so a Youtube or Facebook item is then treated as Cytero.
     */
    public void setCyteroSource() {
        mSource = CYTERO;
    }
}
