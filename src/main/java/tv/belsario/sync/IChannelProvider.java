package tv.belsario.sync;

import org.json.JSONObject;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * A messaging service that carries sync channels: sends JSON messages on a channel and hands the
 * messages received on it to a processor.
 */
public interface IChannelProvider {

    /** Handles a message received on a channel. */
    interface IChannelProcessor {
        void processChannelMsg(Object msg);
    }

    /** Told how a channel connection goes. */
    interface IChannelStatusCallback {
        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError error);

        void onDisconnection(BelsarioError error);
    }

    void sendMsg(String channel, JSONObject msg, ICommandCallback<Boolean> callback);

    /**
     * The processor gets the channel's messages; the status callback gets its connection events.
     */
    void registerChannelHandler(String channel, IChannelProcessor processor, IChannelStatusCallback callback);

    /**
     * Uses the same channel name that was registered.
     */
    void deregisterChannelHandler(String channel);
}
