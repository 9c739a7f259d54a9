/*
 * A test-namespace video info message named test_get_video_info that can also encode an attached
 * BelsarioError as a JSON object.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SenderTestGetVideoInfoMessage extends VideoInfoMessage {

    private static final String LOG_TAG = "VZBSyncMessageGetVideoInfo";

    public BelsarioError error;

    public SenderTestGetVideoInfoMessage() {
        mNamespace = "test";
        mName = "test_get_video_info";
    }

    /**
     * With a null error, method and description are both empty strings. If a put throws, the
     * exception is logged and the partly filled object is still returned.
     */
    public JSONObject encodeError() {
        JSONObject json = new JSONObject();

        try {
            //error code
            json.put("method", (error != null) ? error.getError() : "");

            //error text
            json.put("description", (error != null) ? error.getMessage() : "");

        } catch(Exception e) {
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }

        return json;
    }
}
