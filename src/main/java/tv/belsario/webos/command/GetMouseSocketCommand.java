/*
 * Sends an SSAP request without a payload. A matching, successful response completes the callback
 * with the pointer socket's path.
 */
package tv.belsario.webos.command;

import org.json.JSONObject;

import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.ICommandCallback;

/** Asks the TV for the path of the TV's pointer (mouse) socket (ssap://com.webos.service.networkinput/getPointerInputSocket). */
public class GetMouseSocketCommand extends JsonCommand<String> {

    public GetMouseSocketCommand(ICommandCallback<String> callback) {
        super(callback);
    }

    @Override
    public JSONObject buildRequest() {
        // A null payload leaves the payload field out of the request.
        return buildSsapRequest("ssap://com.webos.service.networkinput/getPointerInputSocket", null);
    }

    @Override
    public ResponseStatus handleResponse(JSONObject obj) {
        ResponseStatus status = super.handleResponse(obj);
        if (status == ResponseStatus.SUCCESS) {
            JSONObject payload = successPayload(obj);
            if (payload == null) {
                return ResponseStatus.FAILURE;
            }
            // If socketPath is missing, the command still succeeds but delivers null, so callers
            // must check for it.
            complete(true, payload.optString("socketPath", null));
        }
        return status;
    }
}
