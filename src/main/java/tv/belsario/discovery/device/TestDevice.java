/*
 * Builds a DeviceInstance from the given device type, service type, name, uuid, addresses and
 * ServiceInfo, and fills every other descriptive field with a fixed test string. It reports the
 * supplied DeviceType and exposes the supplied ServiceInfo.
 */
package tv.belsario.discovery.device;

import tv.belsario.controller.dial.ServiceInfo;
import tv.belsario.discovery.device.model.DeviceType;

public class TestDevice extends DeviceInstance {
    /**
     * Holds the DeviceType returned by getDeviceType, despite its name.
     */
    private final DeviceType context;
    private final ServiceInfo serviceInfo;

    public TestDevice(DeviceType context, ServiceType serviceType, String friendlyName, String uuid, String ipAddress, String internalMapId, ServiceInfo serviceInfo) {
        this.context = context;
        this.serviceType = serviceType;
        this.ipAddress = ipAddress;
        this.internalMapId = internalMapId;
        // The same uuid is used as both deviceId and uuid.
        this.deviceId = uuid;

        this.uuid = uuid;
        this.storageMapId = "test_service";

        this.friendlyName = friendlyName;
        serialNumber = "test_serial_number";
        deviceServiceType = "test_device_service_type";
        deviceVersion = "test_device_version";
        modelName = "test_model_name";
        modelNumber = "test_model_number";
        modelDescription = "test_model_description";
        manufacturer = "test_manufacturer";
        macAddress = "test_mac_address";
        this.serviceInfo = serviceInfo;
        // These calls run last, after ipAddress and internalMapId have been assigned above.
        markOn();
        setInternalMapIdFromIp();
    }

    @Override
    public DeviceType getDeviceType() {
        return this.context;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }
}
