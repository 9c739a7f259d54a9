package tv.belsario.core.control.device.applet;

import tv.belsario.c.a.a.extension.DeviceClientExtension;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;

/**
 * The controller for a screen that runs the shared applet ("VGA") instead of the app: it drives
 * the app controller it wraps, but talks over its own sync channel.
 */
public class AppletDeviceController extends DeviceClientExtension {

    public AppletDeviceController(DeviceClientExtension appController) {
        super(appController);
    }

    @Override
    public SyncChannel getChannel() {
        // Returns this wrapper's own channel field, so the wrapped app controller's channel is not
        // the one used for sync.
        return channel;
    }
}
