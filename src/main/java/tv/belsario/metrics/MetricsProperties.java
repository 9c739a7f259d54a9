/*
 * Collects metrics event properties in one JSON object, keyed by Key constant names or by
 * arbitrary strings from merged JSON. put and append overwrite existing keys, combine adds keys
 * without overwriting, and sanitizeProperties removes keys that do not match a regex filter.
 * getProperties exposes the live object, but combine swaps in a new one, so a reference taken
 * earlier stops tracking later changes.
 */
package tv.belsario.metrics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class MetricsProperties {
    private static final String LOG_TAG = "MetricsProperties";
    @NonNull
    private JSONObject properties = new JSONObject();

    /**
     * Each constant's name, cased exactly as written, becomes the JSON key through toString in put
     * and has, so distinct_id and token are stored in lower case.
     */
    public enum Key {
        APP_ID,
        AD_ID,
        AD_DURATION,
        WIFI_CONNECTED,
        WIFI_BSSID,
        WIFI_SSID,
        EXTERNAL_IP_ADDRESS,
        VIDEO_ID,
        VIDEO_TITLE,
        VIDEO_IS_LIVE,
        IS_LIVE,
        VIDEO_LENGTH,
        VIDEO_POSITION_MS,
        VIDEO_DURATION_MS,
        VIDEO_POSITION_MIN,
        VIDEO_ELAPSED_TIME_MS,
        VIDEO_ELAPSED_TIME_MIN,
        VIDEO_POSITION_4XMIN,
        SDK_ENTRY_POINT,
        VIA_SMART_PLAY,
        IS_ANY_SCREEN_DEVICE_AVAILABLE,
        IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
        IS_SCREEN_DEVICE_SELECTED,
        IS_VIDEO_LAUNCHED_FROM_PHONE,
        ALL_SCREEN_DEVICES_LIST,
        ALLOWED_SCREEN_DEVICES_LIST,
        SCREEN_DEVICE_ID,
        SCREEN_DEVICE_TYPE,
        SCREEN_DEVICE_MAKE,
        SCREEN_DEVICE_MODEL,
        SCREEN_FRIENDLY_NAME,
        SCREEN_SERIAL_NUMBER,
        SCREEN_DEVICE_VERSION,
        SCREEN_MODEL_NAME,
        SCREEN_MODEL_NUMBER,
        SCREEN_MANUFACTURER,
        SCREEN_ALLOWED_STATUS,
        SCREEN_WIFI_SSID,
        SCREEN_WIFI_MAC_ADDRESS,
        SCREEN_ETH_MAC_ADDRESS,
        SCREEN_MAC_ADDRESS,
        SCREEN_INTERNAL_IP,
        SCREEN_IDFA,
        SCREEN_LIMIT_AD_TRACKING,
        SCREEN_LAUNCHED_WITH_BELSARIO,
        SCREEN_SDK_VERSION,
        SCREEN_OS_VERSION,
        SYNC_CHANNEL_ID,
        VZB_SCREEN_APP_ID,
        SCREEN_REQUIRES_APP_INSTALL,
        SCREEN_APP_INSTALLED,
        CURRENT_STAGE,
        CURRENT_STAGE_TIME,
        PREVIOUS_STAGE_TIME,
        TOTAL_STAGE_TIME,
        APP_INSTALL_STAGE,
        APP_INSTALL_STAGE_TIME,
        APP_INSTALL_ERROR_VALUE,
        CANCELLATION_VALUE,
        FAILURE_VALUE,
        EXCEEDED_TIMEOUT,
        COMMAND_FAILED,
        EXIT_WITH_OLLEH,
        RECONNECTION,
        UNKNOWN,
        NONE,
        REMOTE_FRIENDLY_NAME,
        REMOTE_SDK_VERSION,
        REMOTE_OS_VERSION,
        REMOTE_DEVICE_TYPE,
        REMOTE_DEVICE_MAKE,
        REMOTE_DEVICE_MODEL,
        REMOTE_DEVICE_ID,
        IDFA,
        REMOTE_LIMIT_AD_TRACKING,
        REMOTE_DEVICE_SCREEN_TYPE,
        REMOTE_REFERRER,
        REMOTE_SESSION_ID,
        SOURCE_APPLICATION,
        GEO_LAT,
        GEO_LONG,
        TIMEZONE,
        VZB_TIMESTAMP,
        VZB_SESSION_ID,
        distinct_id,
        token,
        mobile,
        tablet
    }

    /**
     * A value already stored under the same key is replaced. A JSONException is logged and the
     * property is skipped.
     */
    public void put(Key name, Object value) {
        try {
            properties.put(name.toString(), value);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error appending metrics property: " + e.getLocalizedMessage());
        }
    }

    /**
     * Copies every key of the given object into the properties, and incoming values win on
     * conflicts. A key that fails is logged, and the remaining keys are still copied.
     */
    public void append(@NonNull JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                properties.put(key, jsonObject.get(key));
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error appending property: key = " + key);
            }
        }
    }

    /**
     * Builds a new object from the incoming keys first and then from the current properties, so
     * current values win on conflicts. Example: properties {A:1} and input {A:2, B:3} give {A:1,
     * B:3}, whereas append would give {A:2, B:3}. A null input just rebuilds a copy of the current
     * properties.
     */
    public void combine(@Nullable JSONObject jsonObject) {
        JSONObject newProps = new JSONObject();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    newProps.put(key, jsonObject.get(key));
                } catch (JSONException e) {
                    Logger.e(LOG_TAG, "Error appending property: key = " + key);
                }
            }
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                newProps.put(key, properties.get(key));
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "Error appending property: key = " + key);
            }
        }
        // Swapping the reference detaches any JSONObject previously returned by getProperties.
        properties = newProps;
    }

    public boolean has(Key name) {
        return properties.has(name.toString());
    }


    @NonNull
    public JSONObject getProperties() {
        return properties;
    }

    /**
     * The filter is a case-insensitive regex, and find needs a match only somewhere within the
     * key. With the filter "video", VIDEO_ID and VIDEO_TITLE stay and APP_ID is removed. An
     * invalid or null pattern is caught and logged, which leaves the properties untouched.
     */
    public void sanitizeProperties(String eventsFilter) {
        // Keep only the property keys that match the filter.
        try {
            Pattern eventFilterPattern = Pattern.compile(eventsFilter, Pattern.CASE_INSENSITIVE);
            Iterator<String> iterator = properties.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Matcher matcher = eventFilterPattern.matcher(key);
                // This key does not match the filter, so drop it.
                boolean keyMatch = matcher.find();
                if (!keyMatch) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception thrown when checking event filter: " + e.getLocalizedMessage());
        }
    }
}
