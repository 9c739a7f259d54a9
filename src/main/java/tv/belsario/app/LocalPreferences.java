/*
 * Stores app settings in one private SharedPreferences file through static methods that share a
 * single lazily opened preferences object and editor. Writes go through the shared editor and are
 * committed before the method returns. Per-device values use a fixed key prefix followed by a
 * device id. Service lists are kept as a count key plus numbered detail and type keys, and the
 * save, read and clear methods must build those keys the same way. Getters return fixed defaults
 * for absent keys.
 */
package tv.belsario.app;

import static tv.belsario.app.AppConstants.STORAGE_TAG;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.BelsarioContext;
import tv.belsario.discovery.device.DeviceInstance;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.utils.Logger;

/**
 * Purpose: Local Shared Preferences
 */

public class LocalPreferences {

    /**
     * Static wrapper over one SharedPreferences file. Every accessor first calls
     * ensureInitialized, which needs BelsarioContext to already hold an app context.
     */
    private static final String TAG = "d";

    /**
     * Both fields are set together by ensureInitialized; every write in this class goes through
     * the one shared editor.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor preferencesEditor;

    // Key used to determine whether the walk-through should be shown.
    private static final String KEY_SHOW_WALK_THROUGH = "key_show_walk_through";

    /**
     * Read with a default of true, so a status that was never set reads as true.
     */
    private static final String KEY_PREV_CONFIG_STATUS = "key_prev_config_status";

    // Key used for storing webOS pin: the prefix will be appended with device id.
    private static final String KEY_WEBOS_PIN_PREFIX = "key_webos_pin_prefix_";
    /**
     * Per-device key built like the other pin key; getNetcastPin returns "NONE" when nothing is
     * stored for the id.
     */
    private static final String KEY_NETCAST_PIN_PREFIX = "key_netcast_pin_prefix_";

    // Key used for counting number of smart plays.
    private static final String KEY_SMART_PLAY_COUNT = "key_smart_play_count";

    // Key used for caching device selection timestamp
    private static final String KEY_DEVICE_SELECTION_TIME = "key_device_selection_time";


    // Key used for storing bssid details
    private static final String KEY_BSSID_SERVICE_DETAILS_PREFIX = "v1_key_bssid_saved_service_details_prefix_";
    /**
     * Together with the details prefix these make one service list per network name. The count key
     * is prefix + name, and entry keys are prefix + name + "_" + index, so two services use
     * indexes 0 and 1.
     */
    private static final String KEY_BSSID_SERVICE_TYPES_PREFIX = "v1_key_bssid_saved_service_types_prefix_";
    private static final String KEY_BSSID_SERVICE_COUNT_PREFIX = "v1_key_bssid_saved_service_count_prefix_";

    // Key used to store a boolean indicating if update check was performed.
    private static final String KEY_UPDATE_CHECK_PREFIX = "key_belsario_update_check_performed_";

    /**
     * The check and the set happen under a class lock, so concurrent first calls open the file
     * once. Both fields are tested, so neither is used while null.
     */
    private static void ensureInitialized() {
        synchronized (LocalPreferences.class) {
            if (preferences == null || preferencesEditor == null) {
                preferences = BelsarioContext.getInstance()
                        .getAppContext()
                        .getSharedPreferences(AppConstants.PREFERENCES_NAME,
                                Context.MODE_PRIVATE);
                preferencesEditor = preferences.edit();
            }
        }
    }

    public static void setWebosPin(String deviceId, String pin) {
        ensureInitialized();
        // commit writes synchronously; its boolean result is not checked.
        preferencesEditor.putString(KEY_WEBOS_PIN_PREFIX + deviceId, pin).commit();
    }

    public static String getWebosPin(String deviceId) {
        ensureInitialized();
        // "NONE" marks a device with no stored pin.
        return preferences.getString(KEY_WEBOS_PIN_PREFIX + deviceId, "NONE");
    }

    public static void setNetcastPin(String deviceId, String pin) {
        ensureInitialized();
        preferencesEditor.putString(KEY_NETCAST_PIN_PREFIX + deviceId, pin).commit();
    }

    public static String getNetcastPin(String deviceId) {
        ensureInitialized();
        return preferences.getString(KEY_NETCAST_PIN_PREFIX + deviceId, "NONE");
    }

    public static boolean getShowWalkThrough() {
        ensureInitialized();
        // Defaults to true, so the walk-through shows until it is set to false.
        return preferences.getBoolean(KEY_SHOW_WALK_THROUGH, true);
    }

    public static void setShowWalkThrough(boolean value) {
        ensureInitialized();
        preferencesEditor.putBoolean(KEY_SHOW_WALK_THROUGH, value).commit();
    }

    public static void setPrevConfigStatus(boolean value) {
        ensureInitialized();
        preferencesEditor.putBoolean(KEY_PREV_CONFIG_STATUS, value).commit();
    }

    public static boolean getPrevConfigStatus() {
        ensureInitialized();
        return preferences.getBoolean(KEY_PREV_CONFIG_STATUS, true);
    }

    public static int getSmartPlayCount() {
        ensureInitialized();
        return preferences.getInt(KEY_SMART_PLAY_COUNT, 0);
    }

    public static void setSmartPlayCount(int value) {
        ensureInitialized();
        preferencesEditor.putInt(KEY_SMART_PLAY_COUNT, value).commit();
    }

    /**
     * Same effect as setSmartPlayCount(0).
     */
    public static void resetSmartPlayCount() {
        ensureInitialized();
        preferencesEditor.putInt(KEY_SMART_PLAY_COUNT, 0).commit();
    }

    public static Long getDeviceSelectionTime() {
        ensureInitialized();
        // Returns 0 when no time was stored; the result is boxed to Long.
        return preferences.getLong(KEY_DEVICE_SELECTION_TIME, 0);
    }

    public static void setDeviceSelectionTime(Long value) {
        ensureInitialized();
        preferencesEditor.putLong(KEY_DEVICE_SELECTION_TIME, value).commit();
    }

    /**
     * Parses a fresh object on each call. A missing key, or text that is not a JSON object, logs a
     * warning and yields a new empty object, never null.
     */
    public static JSONObject getJson(String key) {
        ensureInitialized();
        String jsonString = preferences.getString(key, "");
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            Logger.w(TAG, e.getLocalizedMessage());
            json = new JSONObject();
        }
        return json;
    }

    public static void clearBssidServices() {
        ensureInitialized();

        // Removals are queued on the editor and applied by the single commit after the loop.
        Set<String> keys = preferences.getAll().keySet();

        for (String key : keys) {
            if (key.startsWith(LocalPreferences.KEY_BSSID_SERVICE_DETAILS_PREFIX)
                    || key.startsWith(LocalPreferences.KEY_BSSID_SERVICE_TYPES_PREFIX)
                    || key.startsWith(LocalPreferences.KEY_BSSID_SERVICE_COUNT_PREFIX)) {
                preferencesEditor.remove(key);
            }
        }

        preferencesEditor.commit();

        // clearSsidServices does not open the file itself and relies on this method having done
        // so.
        clearSsidServices();
    }

    // Removes service entries stored under SSID-based keys
    private static void clearSsidServices() {

        // Same removal pattern, for the SSID-based prefixes, which are written out inline here.
        Set<String> keys = preferences.getAll().keySet();

        for (String key : keys) {
            if (key.startsWith("v1_key_ssid_saved_service_details_prefix_")
                    || key.startsWith("v1_key_ssid_saved_service_types_prefix_")
                    || key.startsWith("v1_key_ssid_saved_service_count_prefix_")) {
                preferencesEditor.remove(key);
            }
        }

        preferencesEditor.commit();
    }

    /**
     * Writes one service list under the given network name. The count is the size of
     * serviceDetails, and each uuid takes the next index in the map's iteration order, with its
     * details and its type from serviceTypes stored under that same index. Example: two uuids give
     * a count of 2 and entries _0 and _1. Everything is committed in one call at the end, so the
     * count and the entries land together.
     */
    public static void saveBssidServices(String SSID,
                                         HashMap<String, String> serviceDetails,
                                         HashMap<String, String> serviceTypes) {
        ensureInitialized();

        String countKey = KEY_BSSID_SERVICE_COUNT_PREFIX + SSID;
        String detailsPrefix = KEY_BSSID_SERVICE_DETAILS_PREFIX + SSID + "_";
        String typesPrefix = KEY_BSSID_SERVICE_TYPES_PREFIX + SSID + "_";

        int count = serviceDetails.size();
        preferencesEditor.putInt(countKey, count);

        if (serviceDetails.keySet().size() > 0) {
            logServiceTable("Putting Service Type and Details");
        }

        int i = 0;

        for (String uuid: serviceDetails.keySet()) {

            String details = serviceDetails.get(uuid);

            // A uuid with no entry in serviceTypes stores no usable type, and getBssidServiceTypes
            // skips that index when reading.
            String serviceType = serviceTypes.get(uuid);

            String detailsKey = detailsPrefix + i;
            String typesKey = typesPrefix + i;

            preferencesEditor.putString(detailsKey, details);

            preferencesEditor.putString(typesKey, serviceType);

            // Logging parses the details into a DeviceInstance to print one table row.
            logServiceEntry(details, String.valueOf(i));

            i++;
        }

        preferencesEditor.commit();
    }

    // BSSID services getter and setters

    public static ArrayList<String> getBssidServiceDetails(String BSSID) {

        ensureInitialized();

        // Reads the count written by saveBssidServices and returns exactly that many strings; an
        // index with no stored details yields an empty string in its place.
        String countKey = KEY_BSSID_SERVICE_COUNT_PREFIX + BSSID;

        String detailsPrefix = KEY_BSSID_SERVICE_DETAILS_PREFIX + BSSID + "_";

        ArrayList<String> list = new ArrayList<String>();

        int serviceCount = preferences.getInt(countKey, 0);

        if (serviceCount > 0) {
            logServiceTable("Getting Service Details");
        }

        for (int i=0; i<serviceCount; i++) {

            String details = preferences.getString(detailsPrefix + i, "");

            // Inserting at i is an append, since i always equals the list's size at this point.
            list.add(i, details);

            logServiceEntry(details, String.valueOf(i));

        }

        return list;
    }

    public static boolean contains(String key) {
        ensureInitialized();
        return preferences.contains(key);
    }

    /**
     * Uses the same count key as getBssidServiceDetails, so types and details line up by index
     * only when no type is skipped.
     */
    public static ArrayList<ServiceType> getBssidServiceTypes(String BSSID) {

        ensureInitialized();

        String countKey = KEY_BSSID_SERVICE_COUNT_PREFIX + BSSID;
        String typesPrefix = KEY_BSSID_SERVICE_TYPES_PREFIX + BSSID + "_";

        ArrayList<ServiceType> typeList = new ArrayList<ServiceType>();

        int typesCount = preferences.getInt(countKey, 0);

        if (typesCount > 0) {
            // Prints a plain header rather than the table, because each type row is a single name.
            logSectionHeader("Getting Service Types");
        }

        // A missing or unknown type name makes valueOf throw; that entry is logged and skipped, so
        // the list can be shorter than the count. Later entries are appended after the skipped one.
        for (int i=0; i<typesCount; i++) {

            String serviceTypeString = preferences.getString(typesPrefix + i, "");
            try {
                ServiceType serviceType = ServiceType.valueOf(serviceTypeString);

                typeList.add(serviceType);

                Logger.d(STORAGE_TAG, "(" + i +"): " + serviceTypeString);
            } catch (IllegalArgumentException e) {
                Logger.e(STORAGE_TAG, String.format(Locale.US, "(%d): error: %s", i, e.getLocalizedMessage()));
            }
        }

        return typeList;
    }

    /**
     * Each generic put commits at once; the caller chooses the key, so it can overwrite any key
     * this class also uses.
     */
    public static void putBoolean(String key, boolean value) {
        ensureInitialized();
        preferencesEditor.putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        ensureInitialized();
        preferencesEditor.putString(key, value).commit();
    }

    public static void putLong(String key, long value) {
        ensureInitialized();
        preferencesEditor.putLong(key, value).commit();
    }

    public static void putInt(String key, int value) {
        ensureInitialized();
        preferencesEditor.putInt(key, value).commit();
    }

    public static void putFloat(String key, float value) {
        ensureInitialized();
        preferencesEditor.putFloat(key, value).commit();
    }

    /**
     * Stored as the object's string form; getJson parses it back.
     */
    public static void putJson(String key, JSONObject aJson) {
        ensureInitialized();
        preferencesEditor.putString(key, aJson.toString()).commit();
    }

    /**
     * The generic getters return 0, 0.0f, false or an empty string for an absent key, so an absent
     * key can't be told from a stored default; contains answers that.
     */
    public static float getFloat (String key) {
        ensureInitialized();
        return preferences.getFloat(key, 0.0f);
    }

    public static long getLong(String key) {
        ensureInitialized();
        return preferences.getLong(key, 0);
    }

    public static int getInt(String key) {
        ensureInitialized();
        return preferences.getInt(key, 0);
    }

    public static boolean getBoolean(String key) {
        ensureInitialized();
        return preferences.getBoolean(key, false);
    }

    public static String getString(String key) {
        ensureInitialized();
        return preferences.getString(key, "");
    }

    /**
     * Removes every key in the file, including pins, service lists and flags.
     */
    @VisibleForTesting
    public static void clear() {
        ensureInitialized();
        preferencesEditor.clear().commit();
    }


    /**
     * Only the presence of the key matters. markUpdateCheckPerformed always stores true, and among
     * these methods only clear removes it.
     */
    public static boolean isUpdateCheckPerformed(String deviceId) {
        ensureInitialized();
        return LocalPreferences.contains(KEY_UPDATE_CHECK_PREFIX + deviceId);
    }

    public static void markUpdateCheckPerformed(String deviceId) {
        ensureInitialized();
        preferencesEditor.putBoolean(KEY_UPDATE_CHECK_PREFIX + deviceId, true).commit();
    }

    private static void logSectionHeader(String title) {
        Logger.v(STORAGE_TAG, "======================================");
        Logger.v(STORAGE_TAG, title);
        Logger.v(STORAGE_TAG, "======================================");
    }

    private static void logServiceEntry(String details, String index) {

        // The details are handed to loadJson as they are, including the empty string that a
        // missing entry reads as.
        DeviceInstance deviceInstance = new DeviceInstance();

        deviceInstance.loadJson(details);


        // ensure that the index is length 2 for formatting purposes
        String rowIndex = (index.length() == 1) ? "0" + index : index;

        // Example: index "7" becomes "07"; "12" stays as it is.
        Logger.v(STORAGE_TAG, deviceInstance.formatRow(rowIndex));
    }

    private static void logServiceTable(String title) {
        // Each column is left-aligned to a fixed width, from 3 up to 20. The same format builds
        // both the header and the separator row, so they line up.
        String headerFormat = "%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n";
        String headerRow = String.format(headerFormat,
                "INDEX", "STA", "FRIENDLY NAME", "TYPE", "MANUFACTURER", "MODEL NAME", "MODEL NUMBER", "IP ADDRESS", "STG ID", "MAP ID", "SERVICE UUID");
        String headerSeparator = String.format(headerFormat,
                "=====", "===", "=============", "====", "============", "==========", "============", "==========", "======", "======", "============");

        Logger.v(STORAGE_TAG, "======================================");
        Logger.v(STORAGE_TAG, title);
        Logger.v(STORAGE_TAG, "======================================");
        Logger.v(STORAGE_TAG, headerRow);
        Logger.v(STORAGE_TAG, headerSeparator);
    }
}
