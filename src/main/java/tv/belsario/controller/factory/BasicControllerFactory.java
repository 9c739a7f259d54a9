/*
 * Always builds a NativeController for the device, with no reflection, extension wrapping or
 * config checks; DeviceControllerFactory uses it while the context is suspended.
 */
package tv.belsario.controller.factory;

import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.controller.dial.NativeController;
import tv.belsario.core.devices.model.Device;

/**
 * Creates a basic device controller instance
 */

public class BasicControllerFactory {

    public static SyncDeviceController createController(Device device) {
        return new NativeController(device);
    }
}
