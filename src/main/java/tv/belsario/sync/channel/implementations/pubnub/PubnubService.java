/*
 * Holds one PubNub client and routes sync messages between it and PubnubChannel objects. The
 * constructor reads the publish, subscribe and encryption keys from the channel config and builds
 * the client through createClient. subscribe records each channel in mChannels by ID and then
 * subscribes. processMessage can then find the channel for an incoming JSON message, decode it
 * with a codec chosen per message, and hand it to that channel's onReceive. send encodes outgoing
 * messages with the V1 codec, publishes them and reports the outcome to an optional callback,
 * while disconnect removes the map entry and unsubscribes.
 */
package tv.belsario.sync.channel.implementations.pubnub;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ChannelConfig;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.codec.ISyncMessageCodec;
import tv.belsario.sync.message.codec.SyncCodecFactory;
import tv.belsario.sync.message.codec.SyncMessageCodecV1;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

public class PubnubService {

    private static final String LOG_TAG = "PubnubService";

    /**
     * Shared instance, created lazily by getInstance; lock guards its creation.
     */
    private static PubnubService instance;
    private static Object lock = new Object();

    // subscribed channels, keyed by channel ID
    private HashMap<String, PubnubChannel> mChannels = new HashMap<>();
    /**
     * Created by connect; subscribe, send and disconnect all go through this one client, so
     * connect must have run before any of them.
     */
    private Pubnub mPubnubClient;

    // Static accessor/singleton factory method
    public static PubnubService getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new PubnubService();
            }
        }
        return instance;
    }

    /**
     * If the config cannot be read, the constructor returns before connect, leaving mPubnubClient
     * unset.
     */
    public PubnubService() {

        String pubKey = "";
        String subKey = "";
        String encKey = "";

        try {
            ChannelConfig channelConfig = ConfigManager.getInstance().getChannelConfig();
            pubKey = channelConfig.mPubKey;
            subKey = channelConfig.mSubKey;
            encKey = channelConfig.mEncryptionKey;
        } catch (Exception e) {
            // exception will be thrown if config is not inited. in this
            // case, pubnub will not be connected.
            Logger.w(LOG_TAG, "Cannot init because config is not inited!");
            return;
        }

        connect(pubKey, subKey, encKey);

    }

    public void connect(String pubKey, String subKey, String encKey) {

        // The client's UUID is set to this device's ID.
        mPubnubClient = createClient(pubKey, subKey, encKey);
        mPubnubClient.setUUID(IDUtils.getMyDeviceID());

        // longer subscribe timeout on FireTV
        if (IDUtils.getMyDeviceType() == "firetv") {
            mPubnubClient.setSubscribeTimeout(20 * 1000);
        }

    }

    /**
     * A client of the PubNub service over TLS, or of the service at the origin that the system
     * property {@code belsario.pubnub.origin} names ({@code http://host:port}, a dotted host such as
     * the loopback address).
     */
    public static Pubnub createClient(String pubKey, String subKey, String secretKey) {
        // With no property set, the client uses its default origin with TLS on; otherwise TLS is
        // on only for an origin starting with https:.
        String origin = System.getProperty("belsario.pubnub.origin");
        if (origin == null) {
            return new Pubnub(pubKey, subKey, secretKey, true);
        }
        Pubnub pubnub = new Pubnub(pubKey, subKey, secretKey, origin.startsWith("https:"));
        // the client asks for "<origin>.<domain>"
        String host = origin.substring(origin.indexOf("//") + 2);
        pubnub.setCacheBusting(false);
        pubnub.setOrigin(host.substring(0, host.lastIndexOf('.')));
        pubnub.setDomain(host.substring(host.lastIndexOf('.') + 1));
        return pubnub;
    }

    /**
     * The channel goes into mChannels before the subscribe call, so a message that arrives at once
     * can be routed. If subscribe throws a PubnubException, it is only logged and the map entry
     * stays.
     */
    public void subscribe(PubnubChannel channel,
                          IChannelProvider.IChannelStatusCallback callback) {

        Logger.d(LOG_TAG,
                "\n-------------------------------------");
        Logger.d(LOG_TAG,
                "Subscribing to Pubnub");
        Logger.d(LOG_TAG,
                "-------------------------------------");
        Logger.d(LOG_TAG,
                "Pubnub subscribe channel           = " + channel.getChannelID());
        Logger.d(LOG_TAG,
                "Pubnub subscribe max retries       = " + mPubnubClient.getMaxRetries());
        Logger.d(LOG_TAG,
                "Pubnub subscribe retry interval    = " + mPubnubClient.getRetryInterval());
        Logger.d(LOG_TAG,
                "Pubnub subscribe timeout           = " + mPubnubClient.getSubscribeTimeout());
        Logger.d(LOG_TAG,
                "Pubnub subscribe resumeOnReconnect = " + mPubnubClient.getResumeOnReconnect());
        Logger.d(LOG_TAG, "-------------------------------------");

        mChannels.put(channel.getChannelID(), channel);

        try {

            // Only connect and disconnect reach the status callback; errors and reconnects are
            // logged but not passed on.
            mPubnubClient.subscribe(channel.getChannelID(), new Callback() {

                @Override
                public void connectCallback(String channel, Object message) {
                    Logger.d(LOG_TAG, "Pubnub subscribe connected to channel="
                            + channel);
                    callback.onConnectionSuccess();

                }

                @Override
                public void disconnectCallback(String channel, Object message) {
                    Logger.d(LOG_TAG, "Pubnub subscribe disconnected");
                    callback.onDisconnection(BelsarioError.newError("GENERIC_ERROR", "Disconnected from PubNub"));
                }

                @Override
                public void errorCallback(String channel, PubnubError error) {
                    Logger.e(LOG_TAG, "Pubnub subscribe error "
                            + error.getErrorString());
                }

                @Override
                public void reconnectCallback(String channel, Object message) {
                    Logger.d(LOG_TAG,
                            "Pubnub subscribe reconnected to channel=" + channel);
                }

                @Override
                public void successCallback(String channel, Object message) {
                    // processMessage finds the target by the channel name that the callback
                    // receives.
                    processMessage(channel, message);
                }
            });

        } catch (PubnubException e) {

            Logger.e(LOG_TAG, e.getLocalizedMessage());

        }
    }

    /**
     * Because the entry is removed first, a message still delivered for this channel is logged as
     * unexpected instead of reaching it. The log line lists the channels that remain.
     */
    public void disconnect(PubnubChannel channel) {
        mChannels.remove(channel.getChannelID());
        mPubnubClient.unsubscribe(channel.getChannelID());
        Logger.i(LOG_TAG, String.format("*** Unsubscribing to channel: %s *** %s", channel.getChannelID(),
                this.toString()));
    }

    /**
     * Outgoing messages are always encoded with SyncMessageCodecV1, while incoming ones get their
     * codec from SyncCodecFactory. The callback may be null; if a JSONException is thrown, it is
     * logged and the callback is not called.
     */
    public void send(SyncMessage syncMessage, PubnubChannel channel, final ICommandCallback<Boolean> callback) {

        try {

            JSONObject message = SyncMessageCodecV1.getInstance().encode(syncMessage);

            Logger.v(LOG_TAG, "Send: " + message.toString());

            mPubnubClient.publish(channel.getChannelID(), message, new Callback() {
                @Override
                public void successCallback(String channel, Object message) {
                    Logger.v(LOG_TAG, "SYNC: send success");

                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void errorCallback(String channel, PubnubError error) {

                    // A null error is reported to the callback as Unknown error.
                    String errString = (error != null) ? error.getErrorString() : "Unknown error";

                    Logger.v(LOG_TAG, "SYNC: send error response " + String.valueOf(error));

                    if (callback != null) {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errString));
                    }

                }
            });

        } catch (JSONException e) {

            Logger.e(LOG_TAG, "Sending error: " + e.getMessage());

        }

    }

    /**
     * A message is logged and dropped if it is not a JSONObject, fails to decode, or names a
     * channel that is not in mChannels.
     */
    private void processMessage(String channelName, Object message) {

        if (message instanceof JSONObject) {

            ISyncMessageCodec codec = SyncCodecFactory.getCodec((JSONObject) message);

            SyncMessage syncMessage = null;
            // A decode exception is logged here and leaves syncMessage null, so the parse-failure
            // warning below is logged as well.
            try {
                syncMessage = codec.decode((JSONObject) message);
            } catch (Exception e) {
                Logger.w(LOG_TAG,
                        String.format("Error decoding message on channel = %s\nError = %s\nMessage = %s",
                                channelName, e.getMessage(), message));
            }

            if (syncMessage != null) {
                PubnubChannel targetChannel = mChannels.get(channelName);

                if (targetChannel != null) {
                    targetChannel.onReceive(syncMessage);
                } else {
                    Logger.w(LOG_TAG, String.format("Message for unexpected channel: %s, %s", channelName,
                            message.toString()));
                }
            } else {
                Logger.w(LOG_TAG, String.format("Command to %s failed to parse? %s", channelName,
                        (message == null) ? "NULL" : message));
            }

        } else {

            Logger.w(LOG_TAG,
                    String.format("Pubnub threw a message that didn't resolve to a JSONObject. %s",
                            (message == null) ? "NULL" : message));
        }
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("\n-------------------------------\n");
        strBuilder.append(String.format("Pubnub Service: #channels=%d\n", mChannels.size()));
        strBuilder.append("-------------------------------\n");
        strBuilder.append(String.format("%-2s  %-20s\n", "##", "CHANNEL#"));
        int nCount = 1;
        // Rows are numbered from 1 in HashMap key order, which need not match subscription order.
        for (String channelName : mChannels.keySet()) {
            strBuilder.append(String.format("%-2d %-20s\n", nCount, StringUtils.subString(channelName, 20)));
            nCount++;
        }

        return strBuilder.toString();

    }

}
