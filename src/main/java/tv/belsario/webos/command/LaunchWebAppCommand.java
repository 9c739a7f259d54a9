package tv.belsario.webos.command;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** Asks the TV (ssap://webapp/launchWebApp) to start the app with the launch parameters. */
public class LaunchWebAppCommand extends JsonCommand<Boolean> {

    private final String appId;
    private final HashMap<String, String> params;

    public LaunchWebAppCommand(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        super(callback);
        this.appId = appId;
        this.params = params;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("webAppId", appId);
            if (params != null) {
                payload.put("params", new JSONObject(params));
            }
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
        return buildSsapRequest("ssap://webapp/launchWebApp", payload);
    }

    @Override
    public ResponseStatus handleResponse(JSONObject obj) {
        ResponseStatus status = super.handleResponse(obj);
        if (status == ResponseStatus.SUCCESS) {
            if (successPayload(obj) == null) {
                return ResponseStatus.FAILURE;
            }
            complete(true, true);
        }
        return status;
    }
}
