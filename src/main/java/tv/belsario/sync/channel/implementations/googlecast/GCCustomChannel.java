/*
 * Bridges a sync channel onto a Google Cast custom message namespace, using the shared
 * GoogleCastFacade singleton. connect registers this object as the receive callback for its
 * channel ID, which can only succeed while the facade holds an API client. send encodes a
 * SyncMessage to JSON with the V1 codec, hands the string to the facade and maps the asynchronous
 * result onto the caller's callback. Incoming strings are parsed, a codec is picked per message by
 * SyncCodecFactory, and decoded messages go to onReceive; disconnect unregisters the namespace.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.codec.ISyncMessageCodec;
import tv.belsario.sync.message.codec.SyncCodecFactory;
import tv.belsario.sync.message.codec.SyncMessageCodecV1;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Implementation of custom channel for Google Cast
 */

public class GCCustomChannel extends BaseChannel implements
        Cast.MessageReceivedCallback {

    private static final String LOG_TAG = "GCCustomChannel";

    /**
     * These three fields hold the last parsed JSON, the codec chosen for it and the decoded
     * message from onMessageReceived. Each incoming message overwrites them, and nothing else in
     * this class reads them.
     */
    private JSONObject mReceivedMessage;
    private SyncMessage mSyncMessage;
    private ISyncMessageCodec mSyncMessageCodec;

    public GCCustomChannel(String channelId) {
        super(channelId);
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        super.connect(callback);

        // Custom channel can only be added if we have a connection
        if (GoogleCastFacade.getInstance().addCustomChannel(getChannelID(), this)) {
            if (callback != null) {
                callback.onConnectionSuccess();
            }
        } else {
            if (callback != null) {
                callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "Could not add custom channel"));
            }
        }
    }

    @Override
    public void send(final SyncMessage message, final ICommandCallback<Boolean> callback) {
        super.send(message, callback);

        // A null message is rejected only after super.send has already run.
        if (message == null) {
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("BAD_ARGS", "Message is null"));
            }
            return;
        }

        JSONObject object = null;
        try {
            // Outgoing messages always use the V1 codec, while incoming ones choose their codec
            // per message.
            object = SyncMessageCodecV1.getInstance().encode(message);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Error sending message : " + e.getLocalizedMessage());
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Could not send message on custom channel"));
            }
        }

        // object stays null if encode threw or returned null.
        if (object == null) {
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("JSON_ERROR"));
            }
            return;
        }

        String msgStr = object.toString();

        // The facade reports back asynchronously. Any facade failure, such as its COMMAND_FAILED
        // error, reaches the caller as a generic error instead.
        GoogleCastFacade.getInstance().sendMessage(getChannelID(), msgStr, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Could not send message on custom channel"));
                }
            }
        });
    }

    @Override
    public void disconnect() {
        super.disconnect();

        // The facade skips the removal when it holds no client.
        GoogleCastFacade.getInstance().removeCustomChannel(getChannelID());
    }

    // ----------------------------------------------------------------------------------
    // <Cast.MessageReceivedCallback> delegate
    // ----------------------------------------------------------------------------------

    @Override
    public void onMessageReceived(
            CastDevice castDevice,
            String namespace,
            String message) {
        // Locale.US keeps the log formatting the same whatever the device locale.
        Logger.v(LOG_TAG, String.format(Locale.US,
                "On channel %s, got status = %s",
                namespace,
                message));

        if (message != null) {
            try {
                mReceivedMessage = new JSONObject(message);
                // The codec is chosen from the parsed object's content. A null codec or a null
                // decode result drops the message without notice.
                mSyncMessageCodec = SyncCodecFactory.getCodec(mReceivedMessage);
                if (mSyncMessageCodec != null ) {
                    mSyncMessage = mSyncMessageCodec.decode(mReceivedMessage);
                    if (mSyncMessage != null) {
                        onReceive(mSyncMessage);
                    }
                }

            } catch (JSONException e) {
                // Only JSONException is caught, so a malformed payload is logged and dropped.
                Logger.e(LOG_TAG, "Error parsing received message: " + e.getLocalizedMessage());
            }
        }
    }
}
