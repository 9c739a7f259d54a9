package tv.belsario.core.control.protocol.sync.disconnect.impl;

import tv.belsario.core.control.protocol.sync.disconnect.DisconnectExtension;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;

/** The sync channel that tells the screen when the phone disconnects. */
public class DisconnectExtensionImpl extends SyncChannel implements DisconnectExtension {
}
