package tv.belsario.sync.channel.extensions;

import java.util.LinkedHashSet;
import java.util.Iterator;

import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageHeader;
import tv.belsario.utils.Logger;

/**
 * Drops a message already received: the same sender, session and transaction id (a message sent
 * on two channels, or sent again). The last {@link #REMEMBERED} messages are remembered.
 */
public class DuplicateCheckExtension extends BaseChannelExtension {

    private static final String LOG_TAG = "DuplicateCheckExtension";
    static final int REMEMBERED = 50;

    private final LinkedHashSet<String> mSeen = new LinkedHashSet<>();

    public DuplicateCheckExtension(BaseChannel channel) {
        super(channel);
    }

    @Override
    public void onReceive(SyncMessage message) {
        SyncMessageHeader h = message.getHeader();
        // The name is part of the key, so a different command with the same header is not a
        // duplicate. Example: "dev1|s2|7|hello".
        String key = h.senderId + "|" + h.sessionId + "|" + h.txId + "|" + message.getName();
        // LinkedHashSet is not thread-safe. The lock keeps the lookup, add and eviction as one
        // step.
        synchronized (mSeen) {
            // add returns false when the key is already present. A repeat does not move the key,
            // so eviction follows first arrival.
            if (!mSeen.add(key)) {
                Logger.v(LOG_TAG, "Duplicate dropped: " + message);
                return;
            }
            // The iterator starts at the oldest key. At 51 entries the first one is removed,
            // leaving 50.
            if (mSeen.size() > REMEMBERED) {
                Iterator<String> oldest = mSeen.iterator();
                oldest.next();
                oldest.remove();
            }
        }
        // Passed on outside the lock, so receivers never run while holding it.
        super.onReceive(message);
    }
}
