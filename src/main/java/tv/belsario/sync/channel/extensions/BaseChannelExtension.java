package tv.belsario.sync.channel.extensions;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;

/**
 * Wraps a channel: calls go to the inner channel, and what the inner channel receives goes through
 * {@link #onReceive} (which an extension may override to drop it).
 */
public class BaseChannelExtension extends BaseChannel {

    protected final BaseChannel mChannel;

    public BaseChannelExtension(BaseChannel channel) {
        // Takes the inner channel's id. getChannelID is overridden as well, so the id always comes
        // from the inner channel.
        super(channel.getChannelID());
        mChannel = channel;
        // Routes what the inner channel emits through this wrapper's onReceive, so a subclass
        // override can drop it. Without an override, it reaches the receivers registered on the
        // wrapper.
        mChannel.addReceiver(new SyncMessageEmitter.SyncMessageReceiver() {
            @Override
            public void onReceive(SyncMessage syncMessage) {
                BaseChannelExtension.this.onReceive(syncMessage);
            }
        });
    }

    @Override
    public String getChannelID() {
        return mChannel.getChannelID();
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        mChannel.connect(callback);
    }

    @Override
    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        mChannel.send(message, callback);
    }

    @Override
    public void disconnect() {
        mChannel.disconnect();
    }
}
