/*
 * Sends the pin passed at construction to the TV's pairing setPin URI and handles the replies that
 * follow. An error of "500 Application error" completes the callback with false and is returned as
 * SUCCESS. A 403 error is ignored, and any other error fails with COMMAND_FAILED. A successful
 * "response" only acknowledges the pin and is returned as IGNORE. A later "registered" message
 * stores its client-key under serviceId and completes the callback with true.
 */
package tv.belsario.webos.command;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.app.LocalPreferences;
import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SetPinCommand extends JsonCommand<Boolean> {

    public static final String TAG = "b";

    private String pin;
    /**
     * Used as the storage key when the client-key is saved, so it has to be set through
     * setServiceId before the "registered" reply arrives.
     */
    private String serviceId = null;

    public SetPinCommand(String pin, ICommandCallback<Boolean> callback) {
        super(callback);
        this.pin = pin;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject cmd = super.buildRequest();
        JSONObject payload = new JSONObject();
        try {
            cmd.put("type", "request");
            cmd.put("uri", "ssap://pairing/setPin");
            payload.put("pin", pin);
            cmd.put("payload", payload);
            return cmd;
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }

    @Override
    public ResponseStatus handleResponse(JSONObject obj) {
        Logger.v(TAG, "In handleJSONResponse " + obj.toString());
        ResponseStatus superStatus  = super.checkResponse(true, false, obj);
        if (superStatus == ResponseStatus.IGNORE) {
            return superStatus;
        }

        if (superStatus == ResponseStatus.FAILURE) {
            try {
                // getString throws when "error" is absent. The catch then fails the callback with
                // the exception's message.
                String error = obj.getString("error");
                if (error != null && error.equalsIgnoreCase("500 Application error")) {
                    Logger.v(TAG, "Pin entry failed");
                    complete(false, false);
                    // The pin was rejected. The callback receives false, while the returned
                    // SUCCESS marks the reply as handled.
                    return ResponseStatus.SUCCESS;
                } else if (error != null && error.equalsIgnoreCase("403 User denied access")) {
                    Logger.v(TAG, "Ignoring redundant message - " + error);
                    return ResponseStatus.IGNORE;
                } else {
                    Logger.v(TAG, "Got unknown error during confirm pairing");
                    fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
                    return ResponseStatus.FAILURE;
                }
            } catch (JSONException e) {
                fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
                return ResponseStatus.FAILURE;
            }

        } else if (superStatus == ResponseStatus.SUCCESS) {
            try {
                JSONObject payload = obj.getJSONObject("payload");
                if (obj.getString("type").equalsIgnoreCase("response") && payload.getString("returnValue").equalsIgnoreCase("true")) {
                    Logger.v(TAG, "[Confirm Pairing] : got success response to send pin");
                    // This acknowledgement carries no key. Returning IGNORE leaves the command
                    // open for the "registered" message handled below.
                    return ResponseStatus.IGNORE;
                }
                if (obj.getString("type").equalsIgnoreCase("registered")) {
                    String clientKey = payload.getString("client-key");
                    // The saved key is what RegisterCommand later reads back from LocalPreferences
                    // for the same serviceId.
                    LocalPreferences.setWebosPin(serviceId, clientKey);
                    Logger.v(TAG, "[Confirm Pairing] : paired successfully; saving client-key with serviceId=" + serviceId);
                    complete(true, true);
                    return ResponseStatus.SUCCESS;
                } else {
                    return ResponseStatus.IGNORE;
                }
            } catch (JSONException e) {
                // A missing payload or field returns FAILURE, and the callback is not called on
                // this path.
                return ResponseStatus.FAILURE;
            }
        } else {
            // Any other status from checkResponse is passed back unchanged.
            return superStatus;
        }
    }
}
