package tv.belsario.core.control.protocol.sync.factory;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.core.control.protocol.sync.disconnect.impl.DisconnectExtensionImpl;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.core.devices.model.Device;
import tv.belsario.core.remote.protocols.cast.sync.channel.CastChannel;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.ui.config.UiConfigProvider;

/**
 * Makes the sync channel for a device: a Cast channel for a Chromecast that syncs over the Cast
 * custom channel, otherwise a channel that tells the screen when the phone disconnects.
 */
public class ExtensionFactory {

    public static SyncChannel createSyncChannel(Device device) {
        // Both conditions are needed. A Chromecast on DEFAULT or HYBRID sync gets the disconnect
        // channel, like every other device. The sync type is read on each call, so a change
        // reaches only channels made afterwards.
        if (device.getDeviceType() == DeviceType.CHROMECAST
                && UiConfigProvider.getInstance().getChromecastSyncType() == LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL) {
            return new CastChannel();
        }
        return new DisconnectExtensionImpl();
    }
}
