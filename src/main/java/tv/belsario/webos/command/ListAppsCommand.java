/*
 * Asks the TV's application manager for its installed apps and reports to the callback whether the
 * app id given at construction is among them. handleResponse first defers to the base class. Only
 * when that step returns SUCCESS does it read the payload. It completes with true when the id is
 * found, and with false when the id is absent or returnValue is not "true".
 */
package tv.belsario.webos.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ListAppsCommand extends JsonCommand<Boolean> {

    public static final String TAG = "c";

    /**
     * Compared without regard to case against each app's "id" in containsAppId.
     */
    private String appId;

    public ListAppsCommand(String appId, ICommandCallback<Boolean> callback) {
        super(callback);
        this.appId = appId;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject cmd = super.buildRequest();
        try {
            cmd.put("type", "request");
            cmd.put("uri", "ssap://com.webos.applicationManager/listApps");
            return cmd;
        } catch (JSONException e) {
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }

    }

    @Override
    public ResponseStatus handleResponse(JSONObject obj) {
        // Any status other than SUCCESS from the base class is returned unchanged at the end of
        // this method, without reading the payload.
        ResponseStatus superStatus  = super.handleResponse(obj);
        if (superStatus == ResponseStatus.SUCCESS) {
            try {
                // getJSONObject and getString throw when the field is missing. The catch below
                // maps that to FAILURE, and nothing is passed to the callback on that path.
                JSONObject payload = obj.getJSONObject("payload");
                if (obj.getString("type").equalsIgnoreCase("response") ) {
                    if( payload.getString("returnValue").equalsIgnoreCase("true")) {

                        JSONArray appList = payload.getJSONArray("apps");
                        Logger.v(TAG, "[Get App List] " + appList.toString());
                        if( containsAppId(appList) ) {
                            complete(true, true);
                            return ResponseStatus.SUCCESS;
                        } else {
                            complete(false, false);
                            return ResponseStatus.FAILURE;
                        }
                    } else {
                        complete(false, false);
                        return ResponseStatus.FAILURE;
                    }
                } else {
                    // Messages whose type is not "response" are returned as IGNORE and do not
                    // complete the command.
                    return ResponseStatus.IGNORE;
                }
            } catch (JSONException e) {
                return ResponseStatus.FAILURE;
            }
        } else {
            return superStatus;
        }
    }

    /**
     * Scans the list in order and stops at the first entry whose "id" matches appId, ignoring
     * case. For example, with appId "app.one" and apps [{"id":"x"},{"id":"APP.ONE"}], the match
     * comes at i=1 and the result is true. An entry that is not an object or has no "id" throws,
     * and the catch then returns false.
     */
    private boolean containsAppId(JSONArray appList ) {
        JSONObject app;
        boolean bFoundAppId = false;
        try {
            for( int i = 0; i < appList.length(); i++) {
                app = (JSONObject)appList.get(i);
                if( appId.equalsIgnoreCase(app.getString("id")) ) {
                    bFoundAppId = true;
                    break;
                }
            }
        }catch(JSONException e) {
        }
        return bFoundAppId;
    }
}
