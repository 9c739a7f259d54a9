package tv.belsario.sync;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;

/**
 * The sync channel's message format: {@code {"h": {"sid", "ssid", "txid"}, "b": body}}, where the
 * header names the sender, its session and the transaction id, and a command body is
 * {@code {"ns", "cmd", "type", "val"}}.
 */
public class SyncMessages {

    static final String HEADER = "h";
    static final String BODY = "b";
    static final String SENDER_ID = "sid";
    static final String SESSION_ID = "ssid";
    static final String TX_ID = "txid";
    static final String NAMESPACE = "ns";
    static final String CMD = "cmd";
    static final String TYPE = "type";
    static final String VALUE = "val";

    /** A header from this device for the transaction and session given, or null. */
    public static JSONObject createHeader(int txId, String sessionId) {
        // A null sessionId leaves "ssid" out, as org.json removes a key put with null.
        try {
            return new JSONObject()
                    .put(SENDER_ID, ConfigManager.getInstance().getDeviceID())
                    .put(SESSION_ID, sessionId)
                    .put(TX_ID, txId);
        } catch (JSONException e) {
            // Callers get null here, and createMessage then returns null too.
            return null;
        }
    }

    /** The message of a header and a body, or null when either is missing. */
    public static JSONObject createMessage(JSONObject header, JSONObject body) {
        if (header == null || body == null) {
            return null;
        }
        try {
            return new JSONObject().put(HEADER, header).put(BODY, body);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject createBodyWithCmd(String namespace, String cmd, String type, Object value) {
        try {
            // A null value leaves "val" out of the body.
            return new JSONObject().put(NAMESPACE, namespace).put(CMD, cmd).put(TYPE, type).put(VALUE, value);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A message is valid when it has a header naming its sender and a body. */
    public static boolean isValid(JSONObject message) {
        // message must not be null. The header getters below read the header without a null check,
        // so call them only after this passes.
        JSONObject header = message.optJSONObject(HEADER);
        return header != null && header.has(SENDER_ID) && message.optJSONObject(BODY) != null;
    }

    public static String getSenderID(JSONObject message) {
        return message.optJSONObject(HEADER).optString(SENDER_ID);
    }

    public static String getSessionID(JSONObject message) {
        return message.optJSONObject(HEADER).optString(SESSION_ID);
    }

    public static int getTXID(JSONObject message) {
        // A missing or non-numeric txid reads as 0.
        return message.optJSONObject(HEADER).optInt(TX_ID);
    }

    public static JSONObject getBody(JSONObject message) {
        return message.optJSONObject(BODY);
    }

    public static String getCmdName(JSONObject body) {
        return body.optString(CMD);
    }
}
