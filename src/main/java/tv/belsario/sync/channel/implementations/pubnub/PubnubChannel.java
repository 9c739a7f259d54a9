/*
 * Forwards connect, send and disconnect to the shared PubnubService singleton.
 */
package tv.belsario.sync.channel.implementations.pubnub;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;

/** A sync channel on a PubNub channel of this id, through the process's {@link PubnubService}. */
public class PubnubChannel extends BaseChannel {

    public PubnubChannel(String channelId) {
        super(channelId);
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        // The super call only logs; the subscription itself is made by the service, which gets
        // this channel and the status callback.
        super.connect(callback);
        PubnubService.getInstance().subscribe(this, callback);
    }

    @Override
    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        super.send(message, callback);
        // The send result reaches the caller through the callback given to the service.
        PubnubService.getInstance().send(message, this, callback);
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // The service is passed this channel, so it is told which subscription to end.
        PubnubService.getInstance().disconnect(this);
    }
}
