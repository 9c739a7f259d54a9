/*
 * Builds the PIN-pairing register request and interprets the replies to it, keeping the TV's
 * client key in LocalPreferences. buildRequest asks for PIN pairing and sends a fixed permission
 * manifest. When a serviceId is set and a saved key other than "NONE" exists, it also adds that
 * key. handleResponse maps error texts to outcomes. A PIN-mode acknowledgement completes the
 * callback with false. A "registered" message stores the client-key and completes with true.
 * setServiceId must be called before buildRequest for the saved key to be sent, and before the
 * "registered" reply for the new key to be saved.
 */
package tv.belsario.webos.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.app.LocalPreferences;
import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RegisterCommand extends JsonCommand<Boolean> {

    public static final String TAG = "a";

    /**
     * While null, buildRequest skips the saved-key lookup and a "registered" reply is not
     * persisted.
     */
    private String serviceId = null;

    public RegisterCommand(ICommandCallback<Boolean> callback) {
        super(callback);
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject displayRequest = super.buildRequest();
        JSONObject payload = new JSONObject();
        JSONObject manifest = new JSONObject();
        JSONArray permissions = new JSONArray();
        try {
            displayRequest.put("type", "register");
            payload.put("pairingType", "PIN");
            if (serviceId != null) {
                Logger.v(TAG, "Looking for saved client key for serviceID=" + serviceId);
                String pin = LocalPreferences.getWebosPin(serviceId);
                // "NONE" is the stored value treated as having no key. Any other value is sent as
                // client-key.
                if (!pin.equalsIgnoreCase("NONE")) {
                    Logger.v(TAG, "Found saved client key");
                    payload.put("client-key", pin);
                } else {
                    Logger.v(TAG, "Did not find client key =" + pin);
                }
            }

            manifest.put("manifestVersion", "1");
            // The permission list is fixed and sent the same way on every request.
            permissions.put("LAUNCH");
            permissions.put("LAUNCH_WEBAPP");
            permissions.put("APP_TO_APP");
            permissions.put("READ_INSTALLED_APPS");
            permissions.put("READ_RUNNING_APPS");
            permissions.put("CONTROL_INPUT_TEXT");
            permissions.put("CONTROL_MOUSE_AND_KEYBOARD");
            permissions.put("CONTROL_DISPLAY");
            permissions.put("CONTROL_INPUT_JOYSTICK");
            permissions.put("CONTROL_INPUT_TV");
            manifest.put("permissions", permissions);

            payload.put("manifest", manifest);
            displayRequest.put("payload", payload);
            return displayRequest;
        } catch (JSONException e) {
            fail(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
            return null;
        }
    }

    @Override
    public ResponseStatus handleResponse(JSONObject obj) {
        // The two flags passed here differ from those used by HelloCommand and SetPinCommand.
        ResponseStatus superStatus = super.checkResponse(false, false, obj);
        Logger.v(TAG, "In handleJSONResponse " + obj.toString());
        if (superStatus == ResponseStatus.IGNORE) {
            return superStatus;
        }

        if (superStatus == ResponseStatus.FAILURE) {
            try {
                // getString throws when the reply has no "error" field. The catch maps that to a
                // COMMAND_FAILED error.
                String error = obj.getString("error");
                if (error != null && error.equalsIgnoreCase("409 register already in progress")) {
                    Logger.v(TAG, "Registration already in progress!");
                    // The callback gets false, but SUCCESS is returned, so the reply counts as
                    // handled even though pairing has not finished.
                    complete(false, false);
                    return ResponseStatus.SUCCESS;
                } else if (error != null && error.equalsIgnoreCase("403 User denied access")) {
                    Logger.v(TAG, "Ignoring redundant message = " + error);
                    // A 403 reply is returned as IGNORE without failing the callback.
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
        }
        if (superStatus == ResponseStatus.SUCCESS) {
            try {
                JSONObject payload = obj.getJSONObject("payload");
                // All three must hold: type "response", returnValue "true" and pairingType "PIN".
                // This completes the callback with false, because no client key has arrived yet.
                if (obj.getString("type").equalsIgnoreCase("response") && payload.getString("returnValue").equalsIgnoreCase("true") && payload.getString("pairingType").equalsIgnoreCase("PIN")) {
                    Logger.v(TAG, "Got pairing response with pairingType = pin");
                    complete(false, false);
                    return ResponseStatus.SUCCESS;
                }
                // Only a "registered" message carries the client-key. Storing it under serviceId
                // lets the next buildRequest send it again.
                if (obj.getString("type").equalsIgnoreCase("registered")) {
                    String clientKey = payload.getString("client-key");
                    if (serviceId != null) {
                        LocalPreferences.setWebosPin(serviceId, clientKey);
                    }
                    Logger.v(TAG, "Already paired; saving client-key");
                    complete(true, true);
                    return ResponseStatus.SUCCESS;
                } else {
                    return ResponseStatus.IGNORE;
                }
            } catch (JSONException e) {
                // A reply that has no payload, or lacks a field read above, returns FAILURE
                // without calling the callback.
                return ResponseStatus.FAILURE;
            }
        }
        return superStatus;

    }


}
