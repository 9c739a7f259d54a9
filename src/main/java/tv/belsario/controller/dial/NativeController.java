package tv.belsario.controller.dial;

import tv.belsario.core.devices.model.Device;
import tv.belsario.device.control.SyncDeviceController;

/**
 * The plain controller used while the SDK is suspended: no app launcher, only the sync channel.
 */
public class NativeController extends SyncDeviceController {

    public NativeController(Device device) {
        // Adds nothing to SyncDeviceController; its type alone marks the controller used while
        // suspended.
        super(device);
    }
}
