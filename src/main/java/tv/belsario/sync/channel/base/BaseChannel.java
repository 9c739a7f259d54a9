package tv.belsario.sync.channel.base;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A sync channel with an id: subclasses connect, send and disconnect, and hand what arrives to
 * {@link #onReceive}, which passes it to the receivers.
 */
public abstract class BaseChannel extends SyncMessageEmitter {

    private static final String LOG_TAG = "BaseChannel";

    private final String mChannelId;

    public BaseChannel(String channelId) {
        mChannelId = channelId;
    }

    public String getChannelID() {
        return mChannelId;
    }

    /**
     * Only logs. A subclass calls super first, then does the real connect, as PubnubChannel does.
     */
    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        Logger.d(LOG_TAG, getClass().getSimpleName() + " connect " + getChannelID());
    }

    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, getClass().getSimpleName() + " send " + message);
    }

    public void disconnect() {
        Logger.d(LOG_TAG, getClass().getSimpleName() + " disconnect " + getChannelID());
    }

    /**
     * Subclasses and extensions override this to drop a message. Whatever reaches this point goes
     * to every receiver registered on this channel.
     */
    public void onReceive(SyncMessage message) {
        emit(message);
    }
}
