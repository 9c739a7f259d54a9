/*
 * Holds a video's thumbnail maps, publication date and playlist id, built by Gson or by two
 * factories that read search-result JSON. A thumbnail lookup checks a directly set primary URL
 * first, then walks a key priority list over a map and passes the chosen URL through
 * ApiUtil.prepareUrl. The publication date accepts a count of seconds or a string in one of two
 * patterns. A date that cannot be read ends in null rather than an exception.
 */
package co.cytero.core.api.model;

import android.text.TextUtils;

import co.cytero.core.api.util.ApiUtil;
import co.cytero.core.util.CoreLogTags;
import co.cytero.core.util.DPLog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class VideoMetadata implements Serializable {
    @SerializedName("channelThumbnails")
    private HashMap<String, String> mChannelThumbnails;

    @SerializedName("thumbnails")
    private HashMap<String, String> mThumbnails;

    @SerializedName("publishedDate")
    private Date mCreationDate;

    @SerializedName("playlist")
    private String mPlaylist;

    private String mPrimaryChannelThumbnail;
    public String mPrimaryThumbnail;

    /**
     * Tried in order: a text form with weekday, month name and zone, then a UTC form with
     * milliseconds and a literal Z. These are shared static instances reused by every parse.
     */
    private final static SimpleDateFormat[] DATE_PARSERS = new SimpleDateFormat[]{
            new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyy", Locale.US),
            utcDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    };

    private static SimpleDateFormat utcDateFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public String getPlaylist() {
        return mPlaylist;
    }

    Date getCreationDate() {
        return mCreationDate;
    }

    /**
     * A thumbnail object that fails to convert is logged and leaves its map null, while the other
     * map and the date are still read. The video id is used only in the log messages.
     */
    static VideoMetadata fromSearchVideoMetadata(String videoId, JsonObject videoMetadata) {
        VideoMetadata metadata = new VideoMetadata();
        if (videoMetadata.has("channelThumbnails")) {
            try {
                metadata.mChannelThumbnails = jsonToHashMap(videoMetadata.get("channelThumbnails").getAsJsonObject());
            } catch (Exception e) {
                DPLog.w(CoreLogTags.API, "No channelThumbnails for video [%s]", videoId);
            }
        }
        if (videoMetadata.has("thumbnails")) {
            try {
                metadata.mThumbnails = jsonToHashMap(videoMetadata.get("thumbnails").getAsJsonObject());
            } catch (Exception e) {
                DPLog.w(CoreLogTags.API, "No thumbnails for video [%s]", videoId);
            }
        }
        metadata.mCreationDate = parsePublishedDate(videoMetadata);
        return metadata;
    }

    /**
     * Both channelThumbnail and videoThumbnail must be present as strings, since nothing checks
     * for them with has(). Their prepared values become the primary URLs, which the getters return
     * before looking at any map.
     */
    static VideoMetadata fromSearchMomentMetadata(JsonObject json) {
        VideoMetadata metadata = new VideoMetadata();
        metadata.mPrimaryChannelThumbnail = ApiUtil.prepareUrl(json.get("channelThumbnail").getAsString());
        metadata.mPrimaryThumbnail = ApiUtil.prepareUrl(json.get("videoThumbnail").getAsString());
        metadata.mCreationDate = parsePublishedDate(json);
        return metadata;
    }

    /**
     * First reads the value as seconds, so 1500000000 becomes a Date at 1500000000000 ms. If that
     * throws, the value is read as a string and tried against each pattern. A missing key makes
     * both reads throw, and the result is null.
     */
    private static Date parsePublishedDate(JsonObject json) {
        try {
            long timestamp = json.get("publishedDate").getAsLong(); //timestamp in seconds
            return new Date(timestamp * 1000);
        } catch (Exception e) {
            // Could not parse as timestamp, try parse as a string
        }

        String dateStr = null;
        try {
            dateStr = json.get("publishedDate").getAsString();
            for (SimpleDateFormat dateParser : DATE_PARSERS) {
                try {
                    Date publishedDate = dateParser.parse(dateStr);
                    if (publishedDate != null) {
                        return publishedDate;
                    }
                } catch (ParseException e1) {
                    // Will log after all parses tried and failed
                }
            }
            DPLog.w("Cannot parse date [%s]", dateStr);
        } catch (Exception e1) {
            // No usable publishedDate value, return null.
        }
        return null;
    }

    /**
     * Each value goes through getAsString, so a nested object or array value throws, and the
     * calling factory's catch leaves the map unset.
     */
    private static HashMap<String, String> jsonToHashMap(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        return map;
    }

    public String getThumb() {
        if (!TextUtils.isEmpty(mPrimaryThumbnail)) {
            return mPrimaryThumbnail;
        }
        return getThumb(mThumbnails);
    }

    /**
     * Uses its own priority list, starting at standard, and ignores mPrimaryThumbnail.
     */
    public String getBelsarioThumb() {
        final String[] thumbNamesPriority = new String[]{"standard", "maxres", "high", "medium", "default"};
        return getThumb(mThumbnails, thumbNamesPriority);
    }

    String getChannelThumb() {
        if (!TextUtils.isEmpty(mPrimaryChannelThumbnail)) {
            return mPrimaryChannelThumbnail;
        }
        return getThumb(mChannelThumbnails);
    }

    private String getThumb(HashMap<String, String> thumbnails) {
        // Example: with only medium and high present, medium wins because high comes last here.
        final String[] thumbNamesPriority = new String[]{"maxres", "medium", "standard", "default", "high"};
        return getThumb(thumbnails, thumbNamesPriority);
    }

    /**
     * Keys with an empty URL are skipped, so maxres empty plus medium m returns the prepared m. A
     * null map or no usable key gives an empty string, never null.
     */
    private String getThumb(HashMap<String, String> thumbnails, String[] thumbNamePriority) {
        if (thumbnails == null) {
            return "";
        }

        for (String s : thumbNamePriority) {
            if (thumbnails.containsKey(s)) {
                String thumbUrl = thumbnails.get(s);
                if (!TextUtils.isEmpty(thumbUrl)) {
                    return ApiUtil.prepareUrl(thumbUrl);
                }
            }
        }
        return "";
    }
}
