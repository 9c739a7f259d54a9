package tv.belsario.webos.command;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A webOS (SSAP) JSON command: its request carries an id, and the TV's messages are offered to it
 * until it has its answer. The callback is called once.
 */
public abstract class JsonCommand<T> {

    protected static final String LOG_TAG = "JsonCommand";

    /**
     * Shared by every command class, so ids are unique within the process; checkResponse matches
     * replies on them.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final String id = "cmd_" + sNextId.getAndIncrement();
    /**
     * Not final: complete and fail set it to null, and isDone reads that.
     */
    private ICommandCallback<T> callback;

    public JsonCommand(ICommandCallback<T> callback) {
        this.callback = callback;
    }

    public String getId() {
        return id;
    }

    public boolean isDone() {
        return callback == null;
    }

    /**
     * The default request holds only the id; subclasses build their own request through
     * buildSsapRequest.
     */
    public JSONObject buildRequest() {
        return baseRequest();
    }

    private JSONObject baseRequest() {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("id", id);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }
        return cmd;
    }

    public ResponseStatus handleResponse(JSONObject obj) {
        return checkResponse(true, true, obj);
    }

    /**
     * IGNORE for a message with another command's id (when matchId), FAILURE for an error
     * message (failing the callback when failOnError), else SUCCESS.
     */
    protected ResponseStatus checkResponse(boolean matchId, boolean failOnError, JSONObject obj) {
        // optString gives "" for a message without an id, so with matchId such a message is
        // IGNORE.
        if (matchId && !id.equals(obj.optString("id"))) {
            return ResponseStatus.IGNORE;
        }
        // Either a type of "error" (any case) or an "error" key fails the reply; the error text
        // may be empty.
        if ("error".equalsIgnoreCase(obj.optString("type")) || obj.has("error")) {
            if (failOnError) {
                fail(BelsarioError.newError("COMMAND_FAILED", obj.optString("error")));
            }
            return ResponseStatus.FAILURE;
        }
        return ResponseStatus.SUCCESS;
    }

    /**
     * success only goes into the log line; the callback gets onSuccess either way.
     */
    protected void complete(boolean success, T result) {
        Logger.v(LOG_TAG, getClass().getSimpleName() + " complete, success=" + success);
        ICommandCallback<T> cb = callback;
        // Cleared before the call, so a second complete or fail, even one made from inside the
        // callback, finds null and does nothing.
        callback = null;
        if (cb != null) {
            cb.onSuccess(result);
        }
    }

    protected void fail(BelsarioError error) {
        ICommandCallback<T> cb = callback;
        callback = null;
        if (cb != null) {
            cb.onFailure(error);
        }
    }

    /** Builds an SSAP request to the uri with the payload (may be null). */
    JSONObject buildSsapRequest(String uri, JSONObject payload) {
        // Starts from baseRequest so the request carries this command's id, which the reply must
        // echo.
        JSONObject cmd = baseRequest();
        try {
            cmd.put("type", "request");
            cmd.put("uri", uri);
            if (payload != null) {
                cmd.put("payload", payload);
            }
            return cmd;
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }

    /** The payload of a successful "response" message, or null (failing the command) otherwise. */
    JSONObject successPayload(JSONObject obj) {
        JSONObject payload = obj.optJSONObject("payload");
        // A missing "returnValue" counts as false, so a reply has to say true explicitly to
        // succeed.
        if (payload == null || !payload.optBoolean("returnValue")) {
            fail(BelsarioError.newError("COMMAND_FAILED", "Request refused: " + obj));
            return null;
        }
        return payload;
    }
}
