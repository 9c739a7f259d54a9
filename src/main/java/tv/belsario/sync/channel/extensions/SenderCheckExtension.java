/*
 * Filters out this device's own messages before they reach the receivers.
 */
package tv.belsario.sync.channel.extensions;

import tv.belsario.config.controller.IDUtils;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;

/** Drops the messages this device sent itself (the channel echoes them back). */
public class SenderCheckExtension extends BaseChannelExtension {

    private static final String LOG_TAG = "SenderCheckExtension";

    public SenderCheckExtension(BaseChannel channel) {
        super(channel);
    }

    protected boolean accept(SyncMessage message) {
        // A message with no header is rejected. A header whose senderId is null is accepted,
        // because equals against null is false.
        return message.getHeader() != null && !IDUtils.getMyDeviceID().equals(message.getHeader().senderId);
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Subclasses narrow what gets through by overriding accept, which keeps this drop path for
        // them.
        if (accept(message)) {
            super.onReceive(message);
        } else {
            Logger.v(LOG_TAG, "Dropped: " + message);
        }
    }
}
