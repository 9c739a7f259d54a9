package tv.belsario.sync;

import org.json.JSONObject;

/** Handles the body of a sync message once its header has been checked. */
public interface ISyncBodyProcessor {
    void processMessageBody(JSONObject body);
}
