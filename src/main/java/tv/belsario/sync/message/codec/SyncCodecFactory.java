package tv.belsario.sync.message.codec;

import org.json.JSONObject;

import tv.belsario.sync.SyncMessages;

/** The codec that reads a received message: V1 for a header-and-body message, else none (null). */
public class SyncCodecFactory {

    /**
     * Null or invalid JSON gives null rather than throwing, so callers check for null before
     * decoding.
     */
    public static ISyncMessageCodec getCodec(JSONObject message) {
        if (message != null && SyncMessages.isValid(message)) {
            return SyncMessageCodecV1.getInstance();
        }
        return null;
    }
}
