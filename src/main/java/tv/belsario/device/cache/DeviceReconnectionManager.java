package tv.belsario.device.cache;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.config.UiConfigProvider;
import tv.belsario.utils.Logger;

/**
 * Stores the last connected device and looks for it to be discovered
 * again to do a reconnection with it.
 */
public class DeviceReconnectionManager extends DeviceConnectionManager {

	private LastUsedDeviceManager lastUsedManager = new LastUsedDeviceManager();

	public DeviceReconnectionManager() {
		super();
	}

    /**
     * Looks through the {@link DeviceCache DeviceCache} to get the {@link Device Device}
     * whose id is carried by the intent.
     *
     * @param intent the intent.
     * @return the device from the {@link DeviceCache DeviceCache}, or null if not found.
     */
    private Device findDeviceFromIntent(Intent intent) {
        Bundle bundle = (intent != null && intent.getExtras() != null) ? intent.getExtras() : new Bundle();

        String id = bundle.containsKey("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID") ? bundle.getString("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID") : "";

        Device device = null;

        List<Device> devices = DeviceCache.getInstance().getDevices();
        if (devices != null && !devices.isEmpty()) {
            // The last match wins if several cached devices share the id. An intent with no id
            // yields "", which matches only a device whose id is empty.
            for (Device candidate : DeviceCache.getInstance().getDevices()) {
                if (candidate.deviceId.equals(id)) {
                    device = candidate;
                }
            }
        }

        return device;
    }

	/**
	 * Checks whether the given device is the last used one and, if no device
	 * is currently selected, reconnects to it.
	 *
	 * @param gotDevice the device reported by the device cache
	 */
	private void reconnectIfLastUsed(Device gotDevice){
		if (!isReconnectionEnabled()) {
			return;
		}

	    // ensure we are only looking at connectable devices
		if (!gotDevice.isConnectable()) {
			return;
		}

		// Automatic reconnection only happens when nothing is selected, so it never takes over a
		// device the user is already using.
		if (getCurrentDevice() == null
		        && (getState() == ConnectionState.DISCONNECTED
		                || getState() == ConnectionState.PHONE_CONNECTED)) {
			if (lastUsedManager.isLastUsedDevice(gotDevice)) {
				Logger.i(tag, String.format("RECONNECTING with device %s", gotDevice != null? gotDevice.name : "null"));
				// The record is removed before reconnecting, so a failed attempt is not retried on
				// every later cache update. A successful connection saves the device again through
				// updateState.
				lastUsedManager.removeDevice();
				selectDevice(gotDevice);
				// followUpWithScreensaver is true, so launchAndConnect does not tear down anything
				// on the way in.
				launchAndConnect(gotDevice, true);
			} else {
				Logger.v(tag, String.format("Not last used device %s", gotDevice != null? gotDevice.name : "null"));
			}
		} else{
		    Logger.i(tag, String.format("SKIPPING RECONNECTION check: not in right state - %s", gotDevice != null ? gotDevice.name : "null"));
		}
	}

    private boolean isReconnectionEnabled() {
        return UiConfigProvider.getInstance().shouldSyncReconnect();
    }

    @Override
    protected void onDeviceCacheChanged(Intent intent){
    	// The base call runs first, so the empty-cache cleanup happens before the lookup, which
    	// would find nothing in that case anyway.
    	super.onDeviceCacheChanged(intent);

        Device device = findDeviceFromIntent(intent);

        Logger.v(tag, String.format("Received DEVICECACHE update: %s", device != null ? device.name : "null"));

        if (device != null) {

            reconnectIfLastUsed(device);
        }
    }

    @Override
    protected void disconnectWithReason(boolean force, String reason) {

    	super.disconnectWithReason(force, reason);

        if (!isReconnectionEnabled()) {
			return;
		}

		// Only an explicit user disconnect forgets the device. "WIFI_CHANGED" and other reasons
		// keep it, so it can be reconnected later.
		if ("USER_INVOKED_DISCONNECT".equalsIgnoreCase(reason)) {
			lastUsedManager.removeDevice();
		}
	}

    @Override
	public boolean updateState(ConnectionState newState, Device device) {

		// A refused state change must not be recorded as a last-used device.
		if (!super.updateState(newState, device)) {
			return false;
		}

		if (!isReconnectionEnabled()) {
			return true;
		}

		if (newState == ConnectionState.SCREEN_CONNECTED) {
			// The save time is refreshed on every successful screen connection, which restarts the
			// five-day window.
			lastUsedManager.addDevice(device);
		}
		return true;
	}


}
