/*
 * Requests a JSON document from the URL given at construction and extracts its "externalIpAddress"
 * string for the callback. An HTTP failure ends in callback.onFailure. So does a body that is not
 * a JSON object with that key. Either way, the caller receives an address or an error, not a null
 * success.
 */
package tv.belsario.config.controller.commands;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class FetchExternalIPAddressCommand extends Command<String>{
	
	private static final String LOG_TAG = "FetchExternalIPAddressCommand";
	
	private String mURL;
	
	public FetchExternalIPAddressCommand(String url){
		mURL = url;
	}
	
	@Override
	protected void action(final ICommandCallback<String> callback) {
        AsyncHttp.getInstance().get(mURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String jsonResponse = new String(responseBody);
                String extIPAddr = null;

                try {
                    JSONObject jsonObj = new JSONObject(jsonResponse);
                    // getString throws JSONException when the key is absent, so a missing field is
                    // reported as a failure with the parser's message.
                    extIPAddr = jsonObj.getString("externalIpAddress");
                    callback.onSuccess(extIPAddr);
                } catch (JSONException e) {
                    Logger.d(LOG_TAG, "Ext IP Address JSON response processing failed");
                    BelsarioError error = BelsarioError.newError(e.getMessage());
                    callback.onFailure(error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Uppercase placeholder, unlike the lowercase one the config commands use, kept
                // when the failure has no body.
                String errorStr = "UNKNOWN";
                if (responseBody != null) {
                    errorStr = new String(responseBody);
                }
                Logger.d(LOG_TAG, "Ext IP Address fetch failed for url = " + mURL
                        + " with error = " + errorStr);
                callback.onFailure(BelsarioError.newError(errorStr));
            }
        });
	}
}
