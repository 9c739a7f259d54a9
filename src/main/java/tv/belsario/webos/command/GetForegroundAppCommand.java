/*
 * Sends an SSAP request without a payload. A matching, successful response completes the callback
 * with the foreground app's id.
 */
package tv.belsario.webos.command;

import org.json.JSONObject;

import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.ICommandCallback;

/** Asks the TV for the app in the foreground (ssap://com.webos.applicationManager/getForegroundAppInfo). */
public class GetForegroundAppCommand extends JsonCommand<String> {

    public GetForegroundAppCommand(ICommandCallback<String> callback) {
        super(callback);
    }

    @Override
    public JSONObject buildRequest() {
        // A null payload means the request carries no payload field.
        return buildSsapRequest("ssap://com.webos.applicationManager/getForegroundAppInfo", null);
    }

    @Override
    public ResponseStatus handleResponse(JSONObject obj) {
        ResponseStatus status = super.handleResponse(obj);
        if (status == ResponseStatus.SUCCESS) {
            JSONObject payload = successPayload(obj);
            if (payload == null) {
                return ResponseStatus.FAILURE;
            }
            // With a null default, a response lacking appId still succeeds but delivers null.
            complete(true, payload.optString("appId", null));
        }
        return status;
    }
}
