/*
 * A text track's numeric ID and language code, built directly or read from JSON.
 */
package tv.belsario.sync.message;

import java.util.Locale;

import org.json.JSONObject;

public class SyncTextTrack {

    private long id = -1;
    private String languageCode;

    public SyncTextTrack(long trackId, String languageCode) {
        this.id = trackId;
        this.languageCode = languageCode;
    }

    public SyncTextTrack(JSONObject json) {
        deserialize(json);
    }

    /**
     * A null JSON or an absent key keeps the defaults, id -1 and a null language code. The ID is
     * read from the screenTrackId key.
     */
    private void deserialize(JSONObject json) {
        if (json != null) {
            if (json.has("screenTrackId")) {
                id = json.optLong("screenTrackId");
            }

            if (json.has("languageCode")) {
                languageCode = json.optString("languageCode");
            }
        }
    }

    public long getTrackId() {
        return id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String toString() {
        return String.format(Locale.US, "TrackId = %d LanguageCode = %s", id, languageCode);
    }
}
