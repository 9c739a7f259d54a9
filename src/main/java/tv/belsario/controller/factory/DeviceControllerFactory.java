/*
 * Picks how a discovered device's controller is built. While BelsarioContext reports suspended, it
 * gets a plain NativeController. Otherwise it gets the reflective, extension-wrapped controller,
 * which may be null.
 */
package tv.belsario.controller.factory;

import tv.belsario.api.BelsarioContext;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.core.devices.model.Device;

/**
 * Creates a device controller instance for discovered devices
 */
public class DeviceControllerFactory {

    public static SyncDeviceController createController(Device device) {
        if (BelsarioContext.getInstance().isSuspended() ) {
            return BasicControllerFactory.createController(device);
        }

        return ReflectiveControllerCreator.createController(device);
    }
}
