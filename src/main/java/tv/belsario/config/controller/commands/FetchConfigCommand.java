/*
 * Issues an asynchronous HTTP GET to the URL given at construction and passes the response body,
 * decoded as a string, to the callback's onSuccess. A failed request is logged with its URL and
 * status code. It then reports an error built from the error body text, or "unknown" when the body
 * is null.
 */
package tv.belsario.config.controller.commands;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class FetchConfigCommand extends Command<String> {

	private static final String LOG_TAG = "FetchConfigCommand";
	
	private String mURL;
	
	public FetchConfigCommand(String url) {
		mURL = url;
	}
		
    @Override
	protected void action(final ICommandCallback<String> callback) {

        Logger.v(LOG_TAG, "fetch url = " + mURL);

        AsyncHttp.getInstance().get(mURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String JSONResponse = new String(responseBody);
                Logger.d(LOG_TAG, "JSON Response " + JSONResponse);
                callback.onSuccess(JSONResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Placeholder kept when the failure carries no body.
                String errorStr = "unknown";
                if (responseBody != null) {
                    errorStr = new String(responseBody);
                }
                Logger.d(LOG_TAG, "Config fetch failed for url= " + mURL + " with error=" + errorStr.toString() +
                "and status code=" + statusCode);
                // The status code appears only in the log, and the Throwable is not used; the
                // callback gets just the text.
                callback.onFailure(BelsarioError.newError(errorStr));
            }
        });
	}


		
}
