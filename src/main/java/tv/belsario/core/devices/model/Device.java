package tv.belsario.core.devices.model;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.discovery.device.DeviceInstance;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.model.DeviceType;

/**
 * One screen on the network (or the phone itself): what it is, the services it was discovered
 * through and the controller that drives it. Two devices are the same when their ids are.
 */
public class Device {

    /** Whether the config service allows this kind of screen. */
    public enum AllowedStatus {ALLOWED, NOT_ALLOWED, UNKNOWN}

    /**
     * Shared instances: any change to their public fields is seen by every caller.
     */
    private static final Device PHONE = new Device("phone", "This phone", DeviceType.ANDROID);
    /**
     * With an empty deviceId, equals is true only for this very instance.
     */
    private static final Device EMPTY = new Device("", "", DeviceType.UNKNOWN);

    public String deviceId = "";
    public String name = "";
    public String manufacturer = "";
    public String model = "";
    public String modelName = "";
    public String modelNumber = "";
    public String serialNumber = "";
    public String deviceVersion = "";
    public String macAddress = "";
    public String ethMacAddress = "";
    public String wifiMacAddress = "";
    public String wifiSsid = "";
    public String ipAddress = "";
    public String idfa = "";

    /** The services the device was found through, one per kind. */
    public final Map<ServiceType, DeviceInstance> services = new ConcurrentHashMap<>();

    /** Drives the device; null until a controller is made for it. */
    public SyncDeviceController controller;

    private DeviceType deviceType = DeviceType.UNKNOWN;

    public Device() {
    }

    public Device(String deviceId, String name, DeviceType deviceType) {
        this.deviceId = deviceId;
        this.name = name;
        this.deviceType = deviceType;
    }

    /** The phone the SDK runs on, as a choice among the devices. */
    public static Device getPhoneDevice() {
        return PHONE;
    }

    /** The placeholder for "no device". */
    public static Device emptyDevice() {
        return EMPTY;
    }

    /** A device with no details, for controllers that drive no real screen. */
    public static Device createDefault() {
        return new Device("default", "Default device", DeviceType.TEST_DEVICE);
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Adds (or replaces) a service the device was found through; its details fill the device's,
     * and the first service that knows the screen's kind sets the device type.
     */
    public void addService(DeviceInstance instance) {
        // One service per ServiceType; a later service of the same type replaces the earlier one.
        services.put(instance.serviceType, instance);
        // The first service that knows its type sets it, and later services never change it.
        if (deviceType == DeviceType.UNKNOWN && instance.getDeviceType() != DeviceType.UNKNOWN) {
            deviceType = instance.getDeviceType();
        }
        // Empty or DEFAULT_VALUE details keep the current value, so later services fill blanks and
        // overwrite with real values.
        name = pick(instance.friendlyName, name);
        manufacturer = pick(instance.manufacturer, manufacturer);
        modelName = pick(instance.modelName, modelName);
        // model always mirrors modelName.
        model = modelName;
        modelNumber = pick(instance.modelNumber, modelNumber);
        serialNumber = pick(instance.serialNumber, serialNumber);
        deviceVersion = pick(instance.deviceVersion, deviceVersion);
        macAddress = pick(instance.macAddress, macAddress);
        ethMacAddress = pick(instance.ethMac, ethMacAddress);
        wifiMacAddress = pick(instance.wifiMac, wifiMacAddress);
        wifiSsid = pick(instance.wifiSsid, wifiSsid);
        ipAddress = pick(instance.ipAddress, ipAddress);
        idfa = pick(instance.adId, idfa);
    }

    private static String pick(String value, String current) {
        return TextUtils.isEmpty(value) || DeviceInstance.DEFAULT_VALUE.equals(value) ? current : value;
    }

    public AllowedStatus getAllowedStatus() {
        try {
            // If the config cannot be read, the status is UNKNOWN, which isAllowed() treats as not
            // allowed.
            Set<String> allowed = ConfigManager.getInstance().getAllowedDeviceSet();
            return allowed.contains(deviceType.typeName) ? AllowedStatus.ALLOWED : AllowedStatus.NOT_ALLOWED;
        } catch (ConfigDBException e) {
            return AllowedStatus.UNKNOWN;
        }
    }

    public boolean isAllowed() {
        return getAllowedStatus() == AllowedStatus.ALLOWED;
    }

    /** Seen lately through at least one of its services. */
    public boolean isActive() {
        for (DeviceInstance instance : services.values()) {
            if (instance.isActive()) {
                return true;
            }
        }
        return false;
    }

    /** At least one of its services reports the screen on. */
    public boolean isPoweredOn() {
        for (DeviceInstance instance : services.values()) {
            if (instance.isOn()) {
                return true;
            }
        }
        return false;
    }

    /** The SDK can turn this kind of screen on (by IR) while it is off. */
    public boolean isPowerOnCapable() {
        // False whenever any service reports the screen on, whatever its type.
        return !isPoweredOn() && (deviceType == DeviceType.SAMSUNGTV_SMART || deviceType == DeviceType.SAMSUNGTV_TIZEN
                || deviceType == DeviceType.VIZIO || deviceType == DeviceType.SONYTV_2014
                || deviceType == DeviceType.LG_NETCAST || deviceType == DeviceType.LG_WEBOS);
    }

    /** The app can run on this kind of screen. */
    public boolean supportsApps() {
        return deviceType.controllerClass != null;
    }

    /** Allowed, with a controller to connect through. */
    public boolean isConnectable() {
        return controller != null && isAllowed();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Devices are equal by id; an empty id never matches another instance.
        return o instanceof Device && !TextUtils.isEmpty(deviceId) && deviceId.equals(((Device) o).deviceId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes.
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return String.format("Device[%s %s %s %s]", deviceType.typeName, name, ipAddress, deviceId);
    }
}
