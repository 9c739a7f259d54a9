/*
 * Encodes a SyncMessage into a JSON object with a header part "h" and a body part "b", and decodes
 * such an object back into a message class chosen by the body's command. encode picks what goes
 * into "val" by the message's runtime class. decode picks the class from the "cmd" string, and for
 * a video status also from the namespace. It then fills the type, the optional status and the
 * header the same way for every branch. One shared instance is used; it has no fields, so calls
 * can come in any order.
 */
package tv.belsario.sync.message.codec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageHeader;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Version 1 of the sync wire format: {@code {"h":{"sid","ssid","txid"},"b":{"ns","cmd","type","val"[,"status"]}}}.
 * A hello's value says whether a video is playing; a video status's value holds the video's state;
 * any other command carries its parameter as the value.
 */
public class SyncMessageCodecV1 implements ISyncMessageCodec {

    /**
     * Single instance returned by getInstance; the codec keeps no per-call state, so one object
     * serves every caller.
     */
    private static final SyncMessageCodecV1 sInstance = new SyncMessageCodecV1();

    /**
     * Command strings decode matches against; "status" is read as a video status only together
     * with the "video" namespace.
     */
    static final String CMD_HELLO = "hello";
    static final String CMD_STATUS = "status";
    static final String CMD_TEST_VIDEO_INFO = "test_get_video_info";

    public static SyncMessageCodecV1 getInstance() {
        return sInstance;
    }

    /** A command message (start, pause, seek ...) with no body of its own. */
    public static class CommandMessage extends SyncMessage {
        /**
         * decode sets these fields directly from what it parsed; param is the body's "val" as a
         * string, or "NONE" when it is absent.
         */
        public CommandMessage(String namespace, String name, String type, String param) {
            mNamespace = namespace;
            mName = name;
            mType = type;
            mParam = param;
        }
    }

    @Override
    public JSONObject encode(SyncMessage message) throws JSONException {
        SyncMessageHeader header = message.getHeader();
        JSONObject h = new JSONObject()
                .put("sid", header.senderId)
                .put("ssid", header.sessionId)
                .put("txid", header.txId);
        JSONObject b = new JSONObject()
                .put("ns", message.getNamespace())
                .put("cmd", message.getName())
                .put("type", message.getType());
        // The status key is written only when the message has one, so on the way back decode's
        // has("status") check sees it only then.
        if (message.getStatus() != null) {
            b.put("status", message.getStatus());
        }
        if (message instanceof HelloMessage) {
            b.put("val", new JSONObject().put("videoInProgress", ((HelloMessage) message).isVideoInProgress()));
        } else if (message instanceof VideoStatusMessage) {
            VideoStatusMessage status = (VideoStatusMessage) message;
            // A video status always goes out under namespace "video" and command "status",
            // overwriting the namespace and name put above, which is the pair decode needs to
            // rebuild a VideoStatusMessage.
            b.put("ns", "video").put("cmd", CMD_STATUS);
            b.put("val", new JSONObject()
                    .put("guid", status.getGUID())
                    .put("status", status.getVideoStatus())
                    .put("position", status.getVideoPosition())
                    .put("duration", status.getVideoDuration())
                    .put("volume", status.getVolumeLevel())
                    .put("live", status.isLive()));
        } else if (message instanceof SenderTestGetVideoInfoMessage) {
            b.put("val", ((SenderTestGetVideoInfoMessage) message).encodeError());
        } else {
            // Any other message sends its param as the value; a decoded CommandMessage therefore
            // re-encodes with the same value text it was given.
            b.put("val", message.getParam());
        }
        return new JSONObject().put("h", h).put("b", b);
    }

    @Override
    public SyncMessage decode(JSONObject json) throws JSONException {
        // getJSONObject and getString throw JSONException when "h", "b" or "cmd" is missing, so
        // malformed input raises an exception rather than returning null; ns and type only fall
        // back to "?".
        JSONObject h = json.getJSONObject("h");
        JSONObject b = json.getJSONObject("b");
        String ns = b.optString("ns", "?");
        String cmd = b.getString("cmd");
        String type = b.optString("type", "?");
        SyncMessage message;
        if (CMD_HELLO.equals(cmd)) {
            HelloMessage hello = new HelloMessage();
            JSONObject val = b.optJSONObject("val");
            // A missing or non-object "val" reads as no video in progress.
            hello.videoInProgress = val != null && val.optBoolean("videoInProgress");
            message = hello;
        } else if (CMD_STATUS.equals(cmd) && "video".equals(ns)) {
            VideoStatusMessage status = new VideoStatusMessage();
            status.setNamespace(ns);
            status.setName(cmd);
            // Unlike hello, a video status needs "val" to be an object or getJSONObject throws;
            // missing fields inside it become an empty string, 0, false, or 100 for the volume.
            JSONObject val = b.getJSONObject("val");
            status.setGUID(val.optString("guid"));
            status.setVideoStatus(val.optString("status"));
            status.setVideoPosition(val.optLong("position"));
            status.setVideoDuration(val.optLong("duration"));
            status.setVolumeLevel(val.optInt("volume", 100));
            status.setIsLive(val.optBoolean("live"));
            message = status;
        } else if (CMD_TEST_VIDEO_INFO.equals(cmd)) {
            message = new SenderTestGetVideoInfoMessage();
            // A missing value becomes the text "NONE", matching what the generic command branch
            // stores.
            message.setParam(b.optString("val", "NONE"));
        } else {
            Object val = b.opt("val");
            // Example: {"cmd":"seek","val":42000} gives the param "42000", and a body with no
            // "val" gives "NONE".
            message = new CommandMessage(ns, cmd, type, val == null ? "NONE" : String.valueOf(val));
        }
        // The type is applied after construction in every branch, so hello, status and test
        // messages also carry the received type.
        message.setType(type);
        if (b.has("status")) {
            message.setStatus(b.getString("status"));
        }
        // A fresh header is built each time; any missing header field becomes an empty string
        // through optString.
        SyncMessageHeader header = new SyncMessageHeader();
        header.senderId = h.optString("sid");
        header.sessionId = h.optString("ssid");
        header.txId = h.optString("txid");
        message.setHeader(header);
        return message;
    }
}
