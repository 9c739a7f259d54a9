/*
 * Joins a sync channel through a SyncHeaderProcessor and uses it to send video commands and
 * receive message bodies. Outgoing commands are built by SyncMessages.createBodyWithCmd under the
 * video namespace from a cmd, a type and a value, and subclasses send other namespaces through
 * sendBody. Incoming bodies arrive at processMessageBody, which turns hellos, test video info
 * requests and video statuses into messages and emits them to receivers through
 * SyncMessageEmitter. connectionState follows the header processor's callbacks, so isReady is true
 * only between a successful connect and the next failure, disconnection or disconnect call.
 */
package tv.belsario.core.device.protocol.sync.channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.ISyncBodyProcessor;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.SyncHeaderProcessor;
import tv.belsario.sync.SyncMessages;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;
import tv.belsario.video.TrackSelection2;
import tv.belsario.video.VideoItem2;

/**
 * The channel a controller talks to its screen's app over: connects to the sync channel the config
 * names (PubNub, through {@link SyncHeaderProcessor}), sends the video commands as
 * {@code {"ns": "video", "cmd", "type", "val"}} bodies and hands the screen's status and hello
 * messages to its receivers.
 */
public class SyncChannel extends SyncMessageEmitter implements ISyncBodyProcessor {

    public enum ConnectionState {DISCONNECTED, CONNECTING, CONNECTED}

    /**
     * Taken from the runtime class, so a subclass such as a responder logs under its own name.
     */
    protected final String logTag = getClass().getSimpleName();

    private final SyncHeaderProcessor headerProcessor;
    /**
     * volatile so that a state written by a connection callback is seen by threads that read
     * getConnectionState or isReady.
     */
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    /**
     * Set by connect from the config and used by disconnect to leave that same channel.
     */
    private String channelId = "";
    private String channelName = "";
    /**
     * Never reassigned, so every caller of getPlaybackState gets this same object.
     */
    private final TrackSelection2 playbackState = new TrackSelection2();

    public SyncChannel() {
        this.headerProcessor = new SyncHeaderProcessor();
    }

    /**
     * The state becomes CONNECTING before the processor is asked to connect. The wrapper callback
     * updates the state before it forwards the event, so the caller's callback already sees
     * CONNECTED or DISCONNECTED. label is only stored, for getChannelName.
     */
    public void connect(SyncChannelConfig config, String label, boolean retryable, final IChannelProvider.IChannelStatusCallback callback) {
        channelId = config.getChannelId();
        channelName = label;
        connectionState = ConnectionState.CONNECTING;
        headerProcessor.connect(channelId, this, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                connectionState = ConnectionState.CONNECTED;
                callback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                connectionState = ConnectionState.DISCONNECTED;
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                connectionState = ConnectionState.DISCONNECTED;
                callback.onDisconnection(error);
            }
        });
    }

    /**
     * The state becomes DISCONNECTED at once, without waiting for an onDisconnection callback.
     */
    public void disconnect() {
        headerProcessor.disconnect(channelId);
        connectionState = ConnectionState.DISCONNECTED;
    }

    /** Tells the screen why, then disconnects. */
    public void disconnect(String reason) {
        // The disconnect command is sent first, while the channel is still joined.
        send("disconnect", "string", reason);
        disconnect();
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /**
     * The value is the videoValue object, with position passed through unchanged as pos.
     */
    public void startVideoAt(VideoItem2 video, long position) {
        send("play", "object", videoValue(video, position));
    }

    /**
     * A token start always sends pos 0, with the token added to the same object.
     */
    public void startVideoWithToken(VideoItem2 video, String token) {
        JSONObject value = videoValue(video, 0);
        put(value, "token", token);
        send("play", "object", value);
    }

    /**
     * Track ids go under tracks in list order; an empty list sends an empty array.
     */
    public void startVideoWithTracks(VideoItem2 video, List<VideoTrackInfo> tracks) {
        JSONObject value = videoValue(video, 0);
        JSONArray trackIds = new JSONArray();
        for (VideoTrackInfo track : tracks) {
            trackIds.put(track.getId());
        }
        put(value, "tracks", trackIds);
        send("play", "object", value);
    }

    /**
     * Pause and resume carry only the GUID as a string value, not the object that play, seek and
     * stop use.
     */
    public void pauseVideo(VideoItem2 video) {
        send("pause", "string", video.getGuid());
    }

    public void resumeVideo(VideoItem2 video) {
        send("resume", "string", video.getGuid());
    }

    public void seekVideo(VideoItem2 video, long position) {
        send("seek", "object", videoValue(video, position));
    }

    public void stopVideo(VideoItem2 video, String reason) {
        JSONObject value = videoValue(video, 0);
        put(value, "reason", reason);
        send("stop", "object", value);
    }

    public void launchApp(String appId) {
        send("launch", "string", appId);
    }

    /** Says hello to the screen; type "rsp" (a response) answers the screen's hello. */
    public void sendHello(String type) {
        send("hello", type, ConfigManager.getInstance().getDeviceID());
    }

    public TrackSelection2 getPlaybackState() {
        return playbackState;
    }

    /**
     * Every video command passes through here with the namespace video and no completion callback.
     */
    private void send(String cmd, String type, Object value) {
        headerProcessor.sendMsgWithBody(SyncMessages.createBodyWithCmd("video", cmd, type, value), null);
    }

    /** Sends a command of another namespace with an object value. */
    protected void sendBody(String namespace, String cmd, String type, JSONObject value) {
        headerProcessor.sendMsgWithBody(SyncMessages.createBodyWithCmd(namespace, cmd, type, value), null);
    }

    /**
     * Builds the object shared by play, seek and stop: guid, url, title and pos. For example,
     * seekVideo with 30000 sends pos 30000, while callers without a position pass 0.
     */
    private static JSONObject videoValue(VideoItem2 video, long position) {
        JSONObject value = new JSONObject();
        put(value, "guid", video.getGuid());
        put(value, "url", video.getStreamInfo().getVideoURL());
        put(value, "title", video.getTitle());
        put(value, "pos", position);
        return value;
    }

    /**
     * JSONException is swallowed, so a put that fails just leaves that key out.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // keys are never null
        }
    }

    /**
     * A body from the screen: its video status ("vstatus"), its hello or a test sender's video info
     * request. Responses (type "rsp", this channel's own among them) are not passed on.
     */
    @Override
    public void processMessageBody(JSONObject body) {
        // The type is checked before cmd, so a hello or a status marked rsp is dropped as well.
        String cmd = SyncMessages.getCmdName(body);
        if ("rsp".equals(body.optString("type"))) {
            Logger.v(logTag, "Ignoring response " + body);
        } else if ("hello".equals(cmd)) {
            HelloMessage hello = new HelloMessage();
            // Emitted without any fields; receivers learn only that the screen said hello.
            emit(hello);
        } else if ("test_get_video_info".equals(cmd)) {
            SenderTestGetVideoInfoMessage request = new SenderTestGetVideoInfoMessage();
            // val is read as a string into the request's param; a missing val gives an empty
            // string.
            request.setParam(body.optString("val"));
            emit(request);
        } else if (body.has("vstatus")) {
            JSONObject status = body.optJSONObject("vstatus");
            VideoStatusMessage message = new VideoStatusMessage();
            // Missing fields take the opt defaults: empty strings, 0 and false.
            message.setGUID(status.optString("guid"));
            message.setVideoStatus(status.optString("st"));
            message.setVideoPosition(status.optLong("pos"));
            message.setVideoDuration(status.optLong("dur"));
            message.setIsLive(status.optBoolean("live"));
            emit(message);
        } else {
            Logger.v(logTag, "Ignoring body " + body);
        }
    }
}
