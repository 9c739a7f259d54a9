package tv.belsario.device.cache;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.controller.IDUtils;
import tv.belsario.core.devices.model.Device;
import tv.belsario.app.LocalPreferences;
import tv.belsario.utils.Logger;

/**
 * Manages the storage and access of persistent storage for last used device.
 */
public class LastUsedDeviceManager {

    private static final String TAG = "LastUsedDeviceManager";

	private static final String STORAGE_KEY = "tv.belsario.LastUsedDeviceManager";
	public static final String DEVICE_ID_KEY = "deviceID";
	public static final String TIMESTAMP_KEY = "timestamp";

    /**
     * 5*24*60*60 = 432000 seconds. isLastUsedDevice compares against this value times 1000 ms.
     */
    private static final int STALE_AGE_SECONDS = 5*24*60*60; // Five days
    private String storageId;


    public LastUsedDeviceManager() {

    }

    /**
     * Every public method first calls this and does nothing when the id is empty or the literal
     * "UNKNOWN".
     */
    private boolean loadStorageId() {

        storageId = IDUtils.getDeviceReconnectionStorageId();
        return !TextUtils.isEmpty(storageId) && !"UNKNOWN".equals(storageId);
    }

    /**
	 * Delete last used device info.
	 */
    public void removeDevice() {

        if (!loadStorageId()) {
            return;
        }

    	Logger.v(TAG, String.format("RemoveDevice %s", storageId));

		// Get all last used device info
    	JSONObject lastUsedDevices = LocalPreferences.getJson(STORAGE_KEY);

		// Remove current last used device
		lastUsedDevices.remove(storageId);

		// Save it back
    	LocalPreferences.putJson(STORAGE_KEY, lastUsedDevices);

    	Logger.v(TAG, lastUsedDevices.toString());
    }

    /**
     * Saves device info into persistent storage.
     * @param device	Device to be saved.
     */
    public void addDevice(final Device device) {

        if (!loadStorageId()) {
            return;
        }

		Logger.v(TAG, String.format("AddDevice %s %s", storageId, device != null? device.name : "null"));

        try {
	        JSONObject currentDeviceInfo = new JSONObject();
	        // A null device throws NullPointerException here. Only JSONException is caught.
	        currentDeviceInfo.put(DEVICE_ID_KEY, device.deviceId);
			long epochMs = Calendar.getInstance().getTimeInMillis();
	        currentDeviceInfo.put(TIMESTAMP_KEY, epochMs);

	        // Get all last used devices
	        JSONObject lastUsedDevices = LocalPreferences.getJson(STORAGE_KEY);

	        // Add current last used device
	        lastUsedDevices.put(storageId, currentDeviceInfo);

	        // Save it back
	        LocalPreferences.putJson(STORAGE_KEY, lastUsedDevices);

	        Logger.v(TAG, lastUsedDevices.toString());
        } catch (JSONException e) {
        	Logger.w(TAG, e.getLocalizedMessage());
        }
	}

	/**
	 * Determine if we are last used device.
	 * @param device	Device to be checked.
	 * @return	true if we are last used device.
	 * 			false if we are not.
	 */
	public boolean isLastUsedDevice(final Device device) {

		final String NO = "NO";
		final String YES = "YES";

        if (!loadStorageId()) {
            return false;
        }

		Logger.v(TAG, String.format("IsLastUsedDevice %s %s", storageId, device != null? device.name : "null"));
		String answer = NO;
		// The do-while(false) loop lets each failed check break out and leave the answer at NO.
		do {
		    JSONObject lastUsedDevices;
		    String deviceId;
		    JSONObject lastUsedDeviceInfo;

		    // Get all last used devices
            lastUsedDevices = LocalPreferences.getJson(STORAGE_KEY);
            if (lastUsedDevices == null) {
            	break;
            }
            Logger.v(TAG, lastUsedDevices.toString());

            // Get current last used device
            lastUsedDeviceInfo = lastUsedDevices.optJSONObject(storageId);
            if (lastUsedDeviceInfo == null) {
                break;
            }
            long timestamp = lastUsedDeviceInfo.optLong(TIMESTAMP_KEY);
            long nowInEpochMs = Calendar.getInstance().getTimeInMillis();
            // Test if we have timed out yet
            long staleAge = nowInEpochMs - timestamp;
            // An entry older than five days is deleted on read, so a stale device is never
            // reported as last used.
            if (staleAge > STALE_AGE_SECONDS * 1000L) {
                Logger.v(TAG, String.format(Locale.US, "Deleting stale last used device (%d) %s %s", staleAge, storageId, device != null? device.name : "null"));
                removeDevice();
                break;
            }
            Logger.v(TAG, String.format(Locale.US, "Valid last used device (%d) %s %s", staleAge, storageId, device != null? device.name : "null"));

            // Test if we are the last used device.
            deviceId = lastUsedDeviceInfo.optString(DEVICE_ID_KEY);
            if (TextUtils.isEmpty(deviceId)) {
                break;
            }
            // A null device throws here once a fresh, non-empty entry exists.
            if (deviceId.equals(device.deviceId)) {
                answer = YES;
            }
		} while (false);

		// Return answer.
		if (answer == YES) {
			Logger.v(TAG, String.format("%s: IsLastUsedDevice %s %s",answer, storageId, device != null? device.name : "null"));
		}
		return answer == YES;
	}
}
