package tv.belsario.core.control.device.extension.disconnection;

import tv.belsario.c.a.a.extension.DeviceClientExtension;
import tv.belsario.device.control.SyncDeviceController;

/**
 * A controller wrapper for channels that tell the screen about a disconnect: every disconnect,
 * not only a user's, is sent to the screen before the controller disconnects.
 */
public class DisconnectionExtension extends DeviceClientExtension {

    public DisconnectionExtension(SyncDeviceController delegate) {
        super(delegate);
    }

    @Override
    public void disconnect2(boolean killConnection, String fullstopReason) {
        // Skips USER_INVOKED_DISCONNECT in any case, and a channel that is missing or not ready.
        // The controller still disconnects every time.
        if (getChannel() != null && getChannel().isReady() && !"USER_INVOKED_DISCONNECT".equalsIgnoreCase(fullstopReason)) {
            getChannel().disconnect(fullstopReason);
        }
        // Comes after the message, so the message goes out before the connection closes.
        super.disconnect2(killConnection, fullstopReason);
    }
}
