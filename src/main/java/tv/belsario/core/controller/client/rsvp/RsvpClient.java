/*
 * Sends one JSON POST with the applet, device type and device id, and reports back through the
 * callback. The body is built before any request, and a failure there ends the call without
 * sending.
 */
package tv.belsario.core.controller.client.rsvp;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.URLMode;
import tv.belsario.config.controller.ConfigConstants;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Leaves an RSVP with the config service ({@code POST <config>/apps/<appId>/rsvp}): the applet the
 * TV app should open when it starts on the device with this id.
 */
public class RsvpClient {

    public void setRsvp(String appId, String applet, String deviceType, String deviceId, final ICommandCallback<Boolean> callback) {
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put with a null value would drop the key, so a null applet is sent as
            // JSON null and the key stays in the body.
            body.put("applet", applet == null ? JSONObject.NULL : applet);
            body.put("deviceType", deviceType);
            body.put("deviceId", deviceId);
        } catch (JSONException e) {
            callback.onFailure(BelsarioError.newError(BelsarioError.JSON_ERROR, e.getMessage()));
            return;
        }
        // Always the production base URL, so the staging property is not used here; appId goes
        // into the path unencoded.
        String url = ConfigConstants.getBaseURLForConfig(URLMode.PRODUCTION) + "/apps/" + appId + "/rsvp";
        AsyncHttp.getInstance().postJSON(url, body, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the status code is kept; the response body and the Throwable are dropped.
                callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "RSVP failed: " + statusCode));
            }
        });
    }
}
