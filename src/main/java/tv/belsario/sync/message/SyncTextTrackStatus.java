/*
 * Holds the list of available text tracks and the current one, optionally read from a JSON status
 * object.
 */
package tv.belsario.sync.message;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncTextTrackStatus {

    /**
     * Never null, because each constructor starts with an empty list. getAvailableTracks hands out
     * this list itself, so changes a caller makes show up here.
     */
    private List<SyncTextTrack> availableTracks;

    private SyncTextTrack currentTextTrack;

    public SyncTextTrackStatus() {
        availableTracks = new ArrayList<SyncTextTrack>();
    }

    public SyncTextTrackStatus(JSONObject json) {
        this();
        deserialize(json);
    }

    /**
     * availableTextTracks is read only when the object also has a currentTextTrack key, so JSON
     * with tracks but no such key yields an empty list. An empty currentTextTrack object leaves
     * the current track null. An array entry that is not an object becomes a track with id -1 and
     * a null language code.
     */
    private void deserialize(JSONObject json) {

        if (json != null) {
            if (json.has("currentTextTrack")) {

                if (json.optJSONObject("currentTextTrack") != null) {
                    JSONObject track = json.optJSONObject("currentTextTrack");

                    if (track != null && track.length() > 0) {
                        currentTextTrack = new SyncTextTrack(json.optJSONObject("currentTextTrack"));
                    }

                }

                if (json.optJSONArray("availableTextTracks") != null) {

                    JSONArray trackInfoList = json.optJSONArray("availableTextTracks");

                    if (trackInfoList != null) {
                        for (int i = 0; i < trackInfoList.length(); i++) {
                            availableTracks.add(new SyncTextTrack(trackInfoList.optJSONObject(i)));
                        }
                    }
                }
            }
        }
    }

    /**
     * True once deserialize or a caller of getAvailableTracks has added at least one entry.
     */
    public boolean areTracksAvailable() {
        return !availableTracks.isEmpty();
    }

    public void setCurrentTextTrack(SyncTextTrack currentTrack) {
        this.currentTextTrack = currentTrack;
    }

    @Nullable
    public SyncTextTrack getCurrentTextTrack() {
        return currentTextTrack;
    }

    public List<SyncTextTrack> getAvailableTracks() {
        return availableTracks;
    }

    public String toString() {
        return String.format(Locale.US, "availableTracks = %d currentTrack = %s",
                availableTracks.size(), String.valueOf(currentTextTrack));
    }
}
