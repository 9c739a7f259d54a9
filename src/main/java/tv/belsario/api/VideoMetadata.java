/*
 * Holds display and playback details for one video. Every string field stays non-null because null
 * inputs default to an empty string. Cue points are stored as milliseconds in a Long array and can
 * be read as a list or as a JSONArray. copy gives the new object its own cue point array but
 * shares the custom metadata object.
 */
package tv.belsario.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMetadata {
    private String guid;
    private String title;
    private String subtitle;
    private String description;
    private String imageURL;
    private boolean live;
    private boolean authenticationRequired;
    private Long[] cuePoints;
    private JSONObject customMetadata;

    public VideoMetadata() {
        guid = "";
        title = "";
        subtitle = "";
        description = "";
        imageURL = "";
        live = false;
        authenticationRequired = false;
        cuePoints = new Long[0];
        customMetadata = new JSONObject();
    }

    private void setCuePoints(List<Long> cuePoints) {
        // Copies into a new array, so later changes to the passed list do not reach this object.
        this.cuePoints = cuePoints.toArray(new Long[cuePoints.size()]);
    }

    public VideoMetadata copy() {
        VideoMetadata copy = new VideoMetadata();
        copy.setGUID(guid);
        copy.setTitle(title);
        copy.setSubtitle(subtitle);
        copy.setDescription(description);
        copy.setImageURL(imageURL);
        copy.setLive(live);
        copy.setAuthenticationRequired(authenticationRequired);
        // getCuePoints returns a view of this array and setCuePoints copies it, so the copy gets
        // its own array.
        copy.setCuePoints(getCuePoints());
        // The same JSONObject is handed to the copy, so edits to custom metadata show in both
        // objects.
        copy.setCustomMetadata(customMetadata);
        return copy;
    }

    public List<Long> getCuePoints() {
        // Returns a fixed-size list backed by the stored array: set writes through to it, while
        // add and remove throw UnsupportedOperationException.
        return Arrays.asList(cuePoints);
    }

    public JSONArray getCuePointsJSONArray() {
        JSONArray array = new JSONArray();

        for (int i = 0; i < cuePoints.length; i++) {
            // Adds each Long in order; an empty array gives an empty JSONArray.
            array.put(cuePoints[i]);
        }
        return array;
    }

    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    public String getDescription() {
        return description;
    }

    public String getGUID() {
        return guid;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    public boolean isLive() {
        return live;
    }

    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    public void setCuePointsInMilliseconds(List<Long> cuePointsMsec) {
        // A null list leaves the current cue points unchanged rather than clearing them.
        if (cuePointsMsec == null) {
            return;
        }
        setCuePoints(cuePointsMsec);
    }

    public void setCuePointsInSeconds(List<Long> cuePointsSec) {
        if (cuePointsSec == null) {
            return;
        }
        List<Long> cuePointsMsec = new ArrayList<Long>();
        for (int i = 0; i < cuePointsSec.size(); i++) {
            // Converts each entry to milliseconds; for example [2, 30] becomes [2000, 30000]. A
            // null entry throws NullPointerException on unboxing.
            cuePointsMsec.add(cuePointsSec.get(i) * 1000);
        }
        setCuePointsInMilliseconds(cuePointsMsec);
    }

    public void setCustomMetadata(JSONObject jsonObject) {
        // Null becomes an empty object, so getCustomMetadata never returns null.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        customMetadata = jsonObject;
    }

    public void setDescription(String description) {
        if (description == null) {
            description = "";
        }
        this.description = description;
    }

    public void setGUID(String guid) {
        if (guid == null) {
            guid = "";
        }
        this.guid = guid;
    }

    public void setImageURL(String imageURL) {
        if (imageURL == null) {
            imageURL = "";
        }
        this.imageURL = imageURL;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setSubtitle(String subtitle) {
        if (subtitle == null) {
            subtitle = "";
        }
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        this.title = title;
    }

    @Override
    public String toString() {
        return String.format("[%s %s]", guid, title);
    }
}
