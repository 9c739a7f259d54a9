package tv.belsario.discovery.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.app.LocalPreferences;
import tv.belsario.config.environment.Environment;
import tv.belsario.controller.factory.DeviceControllerFactory;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.discovery.device.DeviceInstance;
import tv.belsario.utils.Logger;

/**
 * Joins the services the scanners find into devices (one device per id, or per address when the
 * service names no id) and keeps the device cache up to date. Devices found before the SDK is
 * active are held back until {@link #pushEarlyDetectedDevices()}. Runs on the discovery worker
 * thread.
 */
public class ServiceRegistry {

    private static final String TAG = "ServiceRegistry";

    private static ServiceRegistry instance;

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, DeviceInstance> services = new ConcurrentHashMap<>();
    private boolean pushing = false;

    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    /** A new network: nothing known yet, and devices are held until the SDK is active. */
    public void init() {
        devices.clear();
        services.clear();
        pushing = false;
    }

    /** Off the network: everything is forgotten. */
    public void uninit() {
        devices.clear();
        services.clear();
        pushing = false;
        DeviceCache.getInstance().clear();
    }

    /** Adds a found (or refreshed) service to its device, and the device to the cache. */
    public void updateService(DeviceInstance service, boolean fromStorage) {
        String key = !TextUtils.isEmpty(service.deviceId) && !DeviceInstance.DEFAULT_VALUE.equals(service.deviceId)
                ? service.deviceId : service.ipAddress;
        if (TextUtils.isEmpty(key)) {
            Logger.w(TAG, "Ignoring a service with neither id nor address");
            return;
        }
        if (!fromStorage) {
            service.activate();
        }
        services.put(service.serviceType + "|" + service.uuid, service);
        Device device = devices.get(key);
        if (device == null) {
            device = new Device();
            device.deviceId = key;
            devices.put(key, device);
        }
        if (!device.services.containsKey(service.serviceType) && device != DeviceConnectionManager.getInstance().getCurrentDevice()) {
            // A new kind of service: the controller is made again from all the services found.
            device.controller = null;
        }
        device.addService(service);
        service.device = device;
        if (pushing) {
            publish(device);
        }
    }

    /** The SDK is active: the devices found so far go to the cache. */
    public void pushEarlyDetectedDevices() {
        pushing = true;
        for (Device device : devices.values()) {
            publish(device);
        }
    }

    private void publish(Device device) {
        if (device.controller == null && device.isAllowed()) {
            device.controller = DeviceControllerFactory.createController(device);
        }
        DeviceCache.getInstance().put(device);
    }

    /** Remembers the services found on this network, for the next visit. */
    public void storeServices() {
        String bssid = Environment.getNetworkInfo().getBssid();
        if (TextUtils.isEmpty(bssid)) {
            return;
        }
        HashMap<String, String> details = new HashMap<>();
        HashMap<String, String> types = new HashMap<>();
        for (Map.Entry<String, DeviceInstance> entry : services.entrySet()) {
            details.put(entry.getKey(), entry.getValue().toJsonString());
            types.put(entry.getKey(), entry.getValue().serviceType.name());
        }
        LocalPreferences.saveBssidServices(bssid, details, types);
    }
}
