package tv.belsario.discovery.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.app.AppConstants;
import tv.belsario.core.devices.model.Device;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.UtilsManager;

/**
 * The screens found on the current network, by device id. Every change is broadcast as
 * {@link AppConstants#ACTION_DEVICE_CACHE_CHANGED} with the id of the device that changed.
 */
public class DeviceCache {

    private static final String TAG = "DeviceCache";
    static final String EXTRA_DEVICE_ID = "tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID";

    private static DeviceCache instance;

    /**
     * One entry per deviceId, and putting again replaces it. The concurrent map lets readers
     * iterate while discovery writes.
     */
    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    public static synchronized DeviceCache getInstance() {
        if (instance == null) {
            instance = new DeviceCache();
        }
        return instance;
    }

    /** The screens the user can pick: allowed and seen lately. */
    public ArrayList<Device> getDevices() {
        // Filtered on every call into a new list, which callers may change freely.
        ArrayList<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.isAllowed() && device.isActive()) {
                list.add(device);
            }
        }
        return list;
    }

    public int getDeviceCount() {
        return getDevices().size();
    }

    /** Every screen found, allowed or not. */
    public Collection<Device> getAllDevices() {
        return new ArrayList<>(devices.values());
    }

    public ArrayList<Device> getAllowedDevices() {
        ArrayList<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.isAllowed()) {
                list.add(device);
            }
        }
        return list;
    }

    public int getAllowedDeviceCount() {
        return getAllowedDevices().size();
    }

    /** Adds or refreshes a device and tells the SDK. */
    void put(Device device) {
        // deviceId must not be null, as ConcurrentHashMap rejects null keys.
        devices.put(device.deviceId, device);
        notifyChanged(device.deviceId);
    }

    /** Forgets every device and tells the SDK. */
    void clear() {
        devices.clear();
        // No single device changed, so the broadcast carries an empty id.
        notifyChanged("");
    }

    private void notifyChanged(final String deviceId) {
        final Context context = UtilsManager.getContext();
        // Without a context the cache still changes, but no broadcast is sent.
        if (context == null) {
            Logger.w(TAG, "No context to broadcast the device cache change");
            return;
        }
        // Sent on the UI thread, so listeners run there and after put or clear has returned.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(AppConstants.ACTION_DEVICE_CACHE_CHANGED).putExtra(EXTRA_DEVICE_ID, deviceId));
            }
        });
    }
}
