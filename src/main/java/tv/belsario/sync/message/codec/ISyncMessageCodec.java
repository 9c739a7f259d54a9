package tv.belsario.sync.message.codec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.sync.message.SyncMessage;

/** Turns sync messages into the JSON sent on a channel and back. */
public interface ISyncMessageCodec {

    /**
     * Throws JSONException when org.json refuses a value, such as a non-finite number.
     */
    JSONObject encode(SyncMessage message) throws JSONException;

    /** The message, or null when the JSON is not one this codec reads. */
    SyncMessage decode(JSONObject json) throws JSONException;
}
