/*
 * Builds an SSAP launch request whose payload names the app under a key set by the constructor and
 * carries the launch parameters as a nested object. A matching, successful response completes the
 * callback with true. The public constructor targets the system launcher with the key id. The
 * protected one lets a subclass reuse the same request and response handling for another URI and
 * key.
 */
package tv.belsario.webos.command;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** Asks the TV (ssap://system.launcher/launch) to start the app with the launch parameters. */
public class LaunchAppCommand extends JsonCommand<Boolean> {

    private final String uri;
    private final String idKey;
    private final String appId;
    /**
     * Null means the request has no params field.
     */
    private final HashMap<String, String> params;

    public LaunchAppCommand(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        this("ssap://system.launcher/launch", "id", appId, params, callback);
    }

    /** The same launch through another SSAP service, which names the app under {@code idKey}. */
    protected LaunchAppCommand(String uri, String idKey, String appId, HashMap<String, String> params,
                               ICommandCallback<Boolean> callback) {
        super(callback);
        this.uri = uri;
        this.idKey = idKey;
        this.appId = appId;
        this.params = params;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject payload = new JSONObject();
        try {
            payload.put(idKey, appId);
            if (params != null) {
                // The map's entries become string members of the nested params object.
                payload.put("params", new JSONObject(params));
            }
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            // With no request built, there is nothing to send; the callback has already received
            // the failure.
            return null;
        }
        return buildSsapRequest(uri, payload);
    }

    @Override
    public ResponseStatus handleResponse(JSONObject obj) {
        ResponseStatus status = super.handleResponse(obj);
        if (status == ResponseStatus.SUCCESS) {
            // successPayload fails the callback itself when the payload is missing or returnValue
            // is not true; FAILURE then reports that outcome.
            if (successPayload(obj) == null) {
                return ResponseStatus.FAILURE;
            }
            // The result is always true; a refused launch goes to onFailure instead.
            complete(true, true);
        }
        return status;
    }
}
