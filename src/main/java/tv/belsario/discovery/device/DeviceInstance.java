/*
 * Holds the common description of one discovered device service: identity, address, model and
 * network fields, status, and creation and pending times. Protocol subclasses extend it with their
 * own fields. Instances round-trip through JSON: toJson writes a fixed set of keys, and
 * loadJson/readFromJson read them back, with each subclass calling super first and then adding its
 * own keys. reset() fills the descriptive strings with DEFAULT_VALUE and the two map ids with
 * empty strings. The formatters rely on this, because they call substring on fields and throw on
 * null. summary() builds a space-joined key that matchesSummary compares ignoring case, and
 * subclasses append to it.
 */
package tv.belsario.discovery.device;

import org.json.JSONObject;

import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.utils.Logger;

/**
 * Base description of a discovered service instance of a device.
 */
public class DeviceInstance
{
    private static final String TAG = "e";

    private static final String SERIAL_NUMBER_KEY = "serialNumber";
    private static final String DEVICE_ID_KEY = "deviceID";
    private static final String DEVICE_SERVICE_TYPE_KEY = "deviceServiceType";
    private static final String DEVICE_VERSION_KEY = "deviceVersion";
    private static final String MODEL_NAME_KEY = "modelName";
    private static final String MODEL_NUMBER_KEY = "modelNumber";
    private static final String MODEL_DESCRIPTION_KEY = "modelDescription";
    private static final String MANUFACTURER_KEY = "manufacturer";
    private static final String WIFI_SSID_KEY = "wifiSSID";
    private static final String WIFI_MAC_KEY = "wifiMAC";
    private static final String ETH_MAC_KEY = "ethMAC";
    private static final String MAC_KEY = "mac";
    private static final String MODEL_DETAILS_KEY = "modelDetails";
    private static final String LAST_ACTIVE_TIME_KEY = "lastActiveTime";

    private static final String SERVICE_TYPE_KEY = "serviceType";
    private static final String SERVICE_UUID_KEY = "serviceUUID";
    private static final String INTERNAL_IP_KEY = "internalIP";
    private static final String STORAGE_MAP_ID_KEY = "storageMapId";
    private static final String IDFA_KEY = "idfa";
    private static final String FRIENDLY_NAME_KEY = "friendlyName";

    /**
     * Placeholder that reset() and the subclass no-arg constructors write. readFromJson also uses
     * it as the fallback when modelDescription is absent.
     */
    public static String DEFAULT_VALUE = "UNKNOWN";

    public ServiceType serviceType;
    public String uuid; // also referred as serviceUUID
    public String ipAddress;
    /**
     * Set from ipAddress or storageMapId through setInternalMapIdFromIp/FromStorage. It is empty
     * after reset() and is never read from or written to JSON.
     */
    public String internalMapId;
    public String storageMapId;

    public DeviceStatus status;
    public String adId;

    public String friendlyName;
    public String serialNumber;

    public String deviceId;
    public String deviceServiceType;
    public String deviceVersion;

    public String modelName;
    public String modelNumber;
    public String modelDescription;

    public String manufacturer;

    // WiFi system names and MAC
    public String wifiSsid;
    public String wifiMac;
    public String ethMac;

    // Mac Address if available
    public String macAddress;

    // Useful model details in some cases
    public String modelDetails;

    // Keep track of when was this created
    public long createdAt;

    // Start of the pending period, -1 when not pending
    public long pendingSince;
    /**
     * Set only by activate(); both deactivate() and clearPending() reset it to false.
     */
    private boolean active; // true인 경우에만 active device

    // Reference to device
    public Device device;

    public DeviceInstance() {
        reset();
    }

    /**
     * Does not call reset(). Fields that copyFrom skips (modelDetails, device, active) keep Java
     * defaults: null, null and false.
     */
    public DeviceInstance(DeviceInstance instance) {
        copyFrom(instance);
    }

    public String toStatusString() {
        // The "UNKNOWN" fallback is written back into the field, so building a status string
        // changes the instance.
        internalMapId = internalMapId == null ? "UNKNOWN" : internalMapId;

        // Each column is capped with substring(0, min(length, n)). For example, the 26-character
        // name "Living Room Television Set" prints as "Living Room Televisi". Any null field other
        // than internalMapId, including status, throws NullPointerException.
        return String.format("Status=%s Name=%s Type=%s IP=%s STG_ID=%s MAP_ID=%s UUID=%s\n",
                status.getLabel(),
                friendlyName.substring(0,Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                ipAddress.substring(0, Math.min(ipAddress.length(),15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(),15)),
                uuid);
    }

    protected String summary() {
        // Subclasses append their own fields to this string, so matchesSummary compares
        // protocol-specific data too.
        return String.format("%s %s %s %s %s", serviceType.toString(), uuid, friendlyName, ipAddress, internalMapId);
    }

    /**
     * On invalid JSON the warning is logged and the instance is left unchanged.
     */
    public void loadJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            readFromJson(jsonObject);
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    /**
     * getString throws on a missing key, and the single catch stops the read there. Fields read
     * before that key are updated, and later ones keep their previous values. modelDescription,
     * mac and modelDetails are optional: the first falls back to DEFAULT_VALUE, the other two stay
     * as they were. internalMapId, status and the timestamps are not read.
     */
    protected void readFromJson(JSONObject jsonObject) {
        try {
            // valueOf throws for a name that is not a ServiceType constant, which aborts the read
            // before any field changes.
            serviceType = ServiceType.valueOf(jsonObject.getString(SERVICE_TYPE_KEY));
            uuid = jsonObject.getString(SERVICE_UUID_KEY);
            ipAddress = jsonObject.getString(INTERNAL_IP_KEY);
            storageMapId = jsonObject.getString(STORAGE_MAP_ID_KEY);
            adId = jsonObject.getString(IDFA_KEY);
            friendlyName = jsonObject.getString(FRIENDLY_NAME_KEY);
            serialNumber = jsonObject.getString(SERIAL_NUMBER_KEY);
            deviceId = jsonObject.getString(DEVICE_ID_KEY);
            deviceServiceType = jsonObject.getString(DEVICE_SERVICE_TYPE_KEY);
            deviceVersion = jsonObject.getString(DEVICE_VERSION_KEY);
            modelName = jsonObject.getString(MODEL_NAME_KEY);
            modelNumber = jsonObject.getString(MODEL_NUMBER_KEY);
            modelDescription = jsonObject.has(MODEL_DESCRIPTION_KEY) ? jsonObject.getString(MODEL_DESCRIPTION_KEY) : DEFAULT_VALUE;
            manufacturer = jsonObject.getString(MANUFACTURER_KEY);
            wifiSsid = jsonObject.getString(WIFI_SSID_KEY);
            wifiMac = jsonObject.getString(WIFI_MAC_KEY);
            ethMac = jsonObject.getString(ETH_MAC_KEY);
            if (jsonObject.has(MAC_KEY)) {
                macAddress = jsonObject.getString(MAC_KEY);
            }
            if (jsonObject.has(MODEL_DETAILS_KEY)) {
                modelDetails = jsonObject.getString(MODEL_DETAILS_KEY);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    /**
     * Copies every identity and description field plus status and timestamps, but not
     * modelDetails, device or active.
     */
    public void copyFrom(DeviceInstance instance) {
        serviceType = instance.serviceType;
        uuid = instance.uuid;
        ipAddress = instance.ipAddress;
        internalMapId = instance.internalMapId;
        storageMapId = instance.storageMapId;
        adId = instance.adId;
        friendlyName = instance.friendlyName;
        serialNumber = instance.serialNumber;
        deviceId = instance.deviceId;
        deviceServiceType = instance.deviceServiceType;
        deviceVersion = instance.deviceVersion;
        modelName = instance.modelName;
        modelDescription = instance.modelDescription;
        modelNumber = instance.modelNumber;
        manufacturer = instance.manufacturer;
        wifiSsid = instance.wifiSsid;
        wifiMac = instance.wifiMac;
        ethMac = instance.ethMac;
        macAddress = instance.macAddress;
        status = instance.status;
        createdAt = instance.createdAt;
        pendingSince = instance.pendingSince;
    }

    public String formatRow(String prefix){
        // Unlike toStatusString, this substitutes "NULL" locally and leaves the field untouched.
        String mapId = internalMapId == null ? "NULL" : internalMapId;
        // %-Ns left-aligns and pads to at least N characters without truncating. The substring
        // caps are what keep most columns aligned. The prefix is wrapped in parentheses, so "A"
        // prints as "(A)".
        return String.format("%-5s %-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                "(" + prefix + ")",
                status.getLabel(),
                friendlyName.substring(0, Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(), 20)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                mapId.substring(0, Math.min(mapId.length(), 15)),
                uuid
        );
    }

    public DeviceType getDeviceType() {
        return DeviceType.UNKNOWN;
    }

    /**
     * summary() dispatches to each object's own override. Two instances match only when their full
     * summaries are equal ignoring case, which includes subclass fields.
     */
    public boolean matchesSummary(DeviceInstance instance)
    {
        String summary = summary();
        String otherSummray = instance.summary();
        if (summary.equalsIgnoreCase(otherSummray)) {
            return true;
        }
        return false;
    }

    public String toDetailString() {
        // Null fields print as "null" here rather than throwing, because string concatenation is
        // used, but a null status still throws.
        String summary = "\n[Service "+status.getLabel()+"]\n-----------------\n[TYPE           ] "+serviceType+"\n[ID             ] "+uuid+"\n---\n" +
                "[ADID           ] "+adId+"\n---\n" +
                "[IPAddress      ] "+ipAddress+"\n[MapId(storage) ] "+storageMapId+"\n[MapId(internal)] "+internalMapId+"\n[FriendlyName   ] "+friendlyName+"\n[SerialNumber   ] "+serialNumber+"\n---\n" +
                "[DeviceID       ] "+deviceId+"\n[ServiceType    ] "+deviceServiceType+"\n[DeviceVersion  ] "+deviceVersion+"\n---\n" +
                "[ModelName      ] "+modelName+"\n[ModelDesc      ] "+modelDescription+"\n[ModelNumber    ] "+modelNumber+"\n[Manufacturer   ] "+manufacturer+"\n---\n" +
                "[WiFi Name      ]"+wifiSsid+"\n[WiFi MAC       ]"+wifiMac+"\n[Eth  MAC       ]"+ethMac+"\n[MacAddress     ] "+macAddress+"\n" +
                        "---\n" +
                        "-----------------";
        return summary;
    }

    /**
     * org.json's put with a null value removes the key, so a null macAddress or modelDetails is
     * simply absent. readFromJson tolerates that absence only for mac, modelDetails and
     * modelDescription. Any failure is logged, and a partly filled object is still returned.
     */
    protected JSONObject toJson() {
        JSONObject details = new JSONObject();
        try {
            // ServiceType does not override toString, so this writes the constant's name, which
            // readFromJson turns back with valueOf.
            details.put(SERVICE_TYPE_KEY, serviceType.toString());
            details.put(SERVICE_UUID_KEY, uuid);
            details.put(INTERNAL_IP_KEY, ipAddress);
            details.put(STORAGE_MAP_ID_KEY, storageMapId);
            details.put(IDFA_KEY, adId);
            details.put(FRIENDLY_NAME_KEY, friendlyName);
            details.put(SERIAL_NUMBER_KEY, serialNumber);
            details.put(DEVICE_ID_KEY, deviceId);
            details.put(DEVICE_SERVICE_TYPE_KEY, deviceServiceType);
            details.put(DEVICE_VERSION_KEY, deviceVersion);
            details.put(MODEL_NAME_KEY, modelName);
            details.put(MODEL_NUMBER_KEY, modelNumber);
            details.put(MODEL_DESCRIPTION_KEY, modelDescription);
            details.put(MANUFACTURER_KEY, manufacturer);
            details.put(WIFI_SSID_KEY, wifiSsid);
            details.put(WIFI_MAC_KEY, wifiMac);
            details.put(ETH_MAC_KEY, ethMac);
            details.put(MAC_KEY, macAddress);
            details.put(MODEL_DETAILS_KEY, modelDetails);
        }
        catch (Exception e) {
            Logger.w(TAG, "Could not convert SSDPInstance to JSON");
        }
        return details;
    }

    public String toRowString() {
        return String.format("%-3s %-20s %-15s %-20s %-20s %-15s %-15s %-15s %-15s %s\n",
                status.getLabel(),
                friendlyName.substring(0,Math.min(friendlyName.length(), 20)),
                serviceType.toString().substring(0, Math.min(serviceType.toString().length(), 15)),
                manufacturer.substring(0, Math.min(manufacturer.length(), 20)),
                modelName.substring(0, Math.min(modelName.length(), 20)),
                modelNumber.substring(0, Math.min(modelNumber.length(),20)),
                ipAddress.substring(0, Math.min(ipAddress.length(), 15)),
                storageMapId.substring(0, Math.min(storageMapId.length(), 15)),
                internalMapId.substring(0, Math.min(internalMapId.length(),15)),
                uuid
        );
    }

    /**
     * Brings the instance back to a fresh, undiscovered state: status ON, creation time now, not
     * pending, inactive, no Device reference.
     */
    public void reset() {
        serviceType = ServiceType.UNKNOWN;
        uuid  = DEFAULT_VALUE;
        ipAddress  = DEFAULT_VALUE;
        internalMapId = "";
        storageMapId = "";

        adId = DEFAULT_VALUE;
        friendlyName = DEFAULT_VALUE;
        serialNumber = DEFAULT_VALUE;

        deviceId = DEFAULT_VALUE;
        deviceServiceType = DEFAULT_VALUE;
        deviceVersion = DEFAULT_VALUE;

        modelName = DEFAULT_VALUE;
        modelNumber = DEFAULT_VALUE;
        modelDescription = DEFAULT_VALUE;

        manufacturer = DEFAULT_VALUE;

        // WiFi system names and MAC
        wifiSsid = DEFAULT_VALUE;
        wifiMac = DEFAULT_VALUE;
        ethMac = DEFAULT_VALUE;

        // Mac Address if available
        macAddress = DEFAULT_VALUE;

        // Useful model details in some cases
        modelDetails = DEFAULT_VALUE;

        // Reset the device status
        status = DeviceStatus.ON;

        // Keep track of when was this created
        markCreated();

        // Also clears the active flag, so a reset instance is never active.
        clearPending();

        // We may not have a valid device
        device = null;

    }

    public void markOn() {
        status = DeviceStatus.ON;
    }
    public void markOff() {
        status = DeviceStatus.OFF;
    }
    public void markInvalid() { status = DeviceStatus.INVALID; }
    public void markVerifying() { status = DeviceStatus.VERIFYING; }

    public boolean isOn() {
        return (status == DeviceStatus.ON);
    }
    public boolean isOff() {
        return (status == DeviceStatus.OFF);
    }
    public boolean isInvalid() { return (status == DeviceStatus.INVALID); }
    public boolean isVerifying() { return (status == DeviceStatus.VERIFYING); }

    /**
     * Must run after ipAddress is set; otherwise the map id copies the placeholder or null.
     */
    public void setInternalMapIdFromIp() {
        internalMapId = ipAddress;
    }

    public void setInternalMapIdFromStorage() {
        internalMapId = storageMapId;
    }

    public void markCreated() {
        createdAt = System.currentTimeMillis();
    }

    /**
     * Measured from the last markCreated(), which reset() calls.
     */
    public long getAgeMillis() {
        return System.currentTimeMillis() - createdAt;
    }

    public void startPending() {
        pendingSince = System.currentTimeMillis();
    }

    public void clearPending() {
        active = false;
        pendingSince = -1;
    }

    /**
     * Meaningful only after startPending(). With pendingSince at -1, the result is the current
     * epoch time plus one.
     */
    public long getPendingMillis() {
        return System.currentTimeMillis() - pendingSince;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() { return active; }

    public String toJsonString() {
        return toJson().toString();
    }
}
