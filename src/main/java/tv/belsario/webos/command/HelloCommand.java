/*
 * Builds the webOS "hello" handshake request and decides whether a reply to it finishes the
 * command. buildRequest adds the type to the base request. handleResponse first lets checkResponse
 * sort the reply into IGNORE, FAILURE or SUCCESS. A reply that gets past that step completes the
 * callback with the whole reply object only when its type is "hello" and its payload carries a
 * non-empty deviceOSVersion.
 */
package tv.belsario.webos.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class HelloCommand extends JsonCommand<JSONObject> {
    public HelloCommand(ICommandCallback<JSONObject> callback) {
        super(callback);
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject cmd = super.buildRequest();
        try {
            cmd.put("type", "hello");
        } catch (JSONException e) {
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }
        Logger.v(LOG_TAG, "LG Hello request = " + cmd);
        return cmd;
    }

    @Override
    public ResponseStatus handleResponse(JSONObject obj) {
        // The three-way status from checkResponse is handled in this order: IGNORE is passed
        // straight back, FAILURE fails the callback, and anything else goes on to the hello checks
        // below.
        final ResponseStatus superStatus = super.checkResponse(true, false, obj);
        if (superStatus == ResponseStatus.IGNORE) {
            return superStatus;
        } else if (superStatus == ResponseStatus.FAILURE) {
            Logger.v(LOG_TAG, "Got unknown error during get device info");
            // optString returns an empty string when the reply has no "error" field, so the error
            // is still raised with an empty message.
            fail(BelsarioError.newError("WEB_SOCKET_ERROR", obj.optString("error")));
            return ResponseStatus.FAILURE;
        }
        // Received reply
        String type = getType(obj);
        String deviceOSversion = getDeviceOsVersion(obj);


        // Both values must be present. A reply of type "hello" with no payload.deviceOSVersion is
        // logged and returned as IGNORE, and nothing is passed to the callback.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(deviceOSversion) && type.equalsIgnoreCase("hello")) {
            /** Success **/
            complete(true, obj);
            return ResponseStatus.SUCCESS;
        } else {
            Logger.w(LOG_TAG, "Unexpected case for response=" + obj);
            return ResponseStatus.IGNORE;
        }
    }

    private String getType(JSONObject obj) {
        return obj.optString("type");
    }

    private String getDeviceOsVersion(JSONObject obj) {
        // The empty default means a reply with no payload object falls into the IGNORE branch of
        // handleResponse.
        String deviceOssVersion = "";

        JSONObject payload = obj.optJSONObject("payload");
        if (payload != null) {
            deviceOssVersion = payload.optString("deviceOSVersion");
        }

        return deviceOssVersion;
    }
}
