/*
 * Holds a video category's uid and name. Gson fills them from the keys uid and name, either
 * through fromJsonString with a Gson supplied by the caller or through the package-private
 * constructors.
 */
package co.cytero.core.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoCategory implements Serializable {
    @SerializedName("uid")
    private String mUid;
    @SerializedName("name")
    private String mName;

    VideoCategory() {
        // Called from Gson.
    }

    VideoCategory(String uid, String name) {
        mUid = uid;
        mName = name;
    }

    public static VideoCategory fromJsonString(Gson gson, String jsonString) {
        return gson.fromJson(jsonString, VideoCategory.class);
    }

    public String getUid() {
        return mUid;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        // Null fields print as null, for example VideoCategory Uid=[c1], Name=[null].
        return String.format("VideoCategory Uid=[%s], Name=[%s]", mUid, mName);
    }
}
