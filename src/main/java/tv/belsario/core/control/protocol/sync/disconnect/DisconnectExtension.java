package tv.belsario.core.control.protocol.sync.disconnect;

/**
 * Marks a channel that tells the screen when the phone disconnects; a controller over such a
 * channel gets a {@link tv.belsario.core.control.device.extension.disconnection.DisconnectionExtension}.
 */
public interface DisconnectExtension {
}
