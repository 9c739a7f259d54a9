/*
 * Fetches a URL with an asynchronous HTTP GET and passes the response body to the command callback
 * as a string. On failure it passes an error built from the error body, or "unknown" when there is
 * no body. The URL is fixed at construction, and the request starts in action.
 */
package tv.belsario.config.controller.commands;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class FetchAppletConfigCommand extends Command<String> {

	private static final String LOG_TAG = "FetchAppletConfigCommand";

    private final String mUrl;

	public FetchAppletConfigCommand(String url) {
        mUrl = url;
    }
		
    @Override
	protected void action(final ICommandCallback<String> callback) {

        Logger.d(LOG_TAG, "Fetching applet config with url = "+mUrl);

        AsyncHttp.getInstance().get(mUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body bytes are decoded with the platform default charset.
                String response = new String(responseBody);
                Logger.d(LOG_TAG, "fetchAppletConfig: response = " + response);
                callback.onSuccess(response);
			}

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String errorStr = "unknown";
                if (responseBody != null) {
                    errorStr = new String(responseBody);
                }
                Logger.d(LOG_TAG, "failed to fetch applet config: error = " + errorStr);
                // The status code and Throwable are not passed on; only the body text, or the
                // "unknown" placeholder, reaches the caller.
                callback.onFailure(BelsarioError.newError(errorStr));
            }
        });
	}


	
}
