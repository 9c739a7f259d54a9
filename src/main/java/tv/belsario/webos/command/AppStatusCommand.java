/*
 * Builds an SSAP request whose payload carries the app id. Once a response with this command's id
 * arrives, the callback completes with the payload's running flag.
 */
package tv.belsario.webos.command;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** Asks the TV whether the app is running (ssap://system.launcher/getAppState). */
public class AppStatusCommand extends JsonCommand<Boolean> {

    private final String appId;

    public AppStatusCommand(String appId, ICommandCallback<Boolean> callback) {
        super(callback);
        this.appId = appId;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("id", appId);
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            // Returning null means there is no request to send; the callback has already been
            // failed.
            return null;
        }
        return buildSsapRequest("ssap://system.launcher/getAppState", payload);
    }

    @Override
    public ResponseStatus handleResponse(JSONObject obj) {
        // The base check ignores messages for other ids and fails the command on error messages;
        // only SUCCESS goes on to read the payload.
        ResponseStatus status = super.handleResponse(obj);
        if (status == ResponseStatus.SUCCESS) {
            JSONObject payload = successPayload(obj);
            if (payload == null) {
                return ResponseStatus.FAILURE;
            }
            // A missing running field reads as false, so the callback gets false rather than a
            // failure.
            complete(true, payload.optBoolean("running"));
        }
        return status;
    }
}
