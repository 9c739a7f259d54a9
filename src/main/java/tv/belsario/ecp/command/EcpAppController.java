/*
 * Sends ECP requests for one app id to one device: key presses, app and store launches, a
 * device-info query and an installed-app check. Most methods build a URL by appending a relative
 * path to device.controlUrl and send it through the shared AsyncHttp instance. They turn the HTTP
 * outcome into a Boolean or an error on the caller's callback. Launching with parameters and the
 * device-info query are handed to retrying Command objects, and startApp goes through an
 * EcpCommandRunner built around this controller.
 */
package tv.belsario.ecp.command;

import java.util.Map;

import tv.belsario.core.app.command.base.ecp.EcpAppInterface;
import tv.belsario.core.app.command.base.ecp.EcpCommandRunner;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
 * This class implements the EcpAppInterface
 * to provide ECP commands for a particular
 * instance of an app.
 */

public class EcpAppController implements EcpAppInterface {


	// Ecp-related strings.

	public static final String QUERY_APPS_PATH =    	       "query/apps";
	/**
	 * These paths have no leading slash, so simple concatenation gives a well-formed URL only when
	 * controlUrl ends with '/'. For example, controlUrl followed by KEYPRESS_PATH and "home"
	 * yields controlUrl + "keypress/home".
	 */
	public static final String LAUNCH_PATH =    	           "launch/";
	public static final String LAUNCH_CONTENT_PATH = 	       LAUNCH_PATH + "11?contentID=";
	public static final String KEYPRESS_PATH =      	       "keypress/";
	public static final String KEYPRESS_HOME_PATH =            KEYPRESS_PATH + "home";
	public static final String KEYPRESS_SELECT_PATH =          KEYPRESS_PATH + "select";
	public static final String KEYPRESS_LIT_Z_PATH =           KEYPRESS_PATH + "Lit_z";

	private static final String TAG = "b";

	private String appId;

	private SsdpInstance device;

	private EcpCommandRunner runner;

	public EcpAppController(String appId, SsdpInstance device) {

		this.appId = appId;
		this.device = device;
		// startApp depends on this runner, which is created once per controller and given this
		// controller as its EcpAppInterface.
		runner = new EcpCommandRunner(this);
	}

	public void sendKeypress(String key, final ICommandCallback<Boolean> callback) {
		String url = device.controlUrl + KEYPRESS_PATH + key;

		AsyncHttp.getInstance().post(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				// A reply that reaches onSuccess with any status other than 200 yields FALSE
				// rather than an error. The callback may be null, in which case the result is
				// dropped.
				if (statusCode == 200) {
					if (callback != null)
						callback.onSuccess(Boolean.TRUE);
				} else {
					if (callback != null)
						callback.onSuccess(Boolean.FALSE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

				if (callback != null)
					callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
							e != null ? e.getLocalizedMessage() : "Unknown ECP error launching app store"));
			}
		});
	}




	/**
	 * This launches the app with associated parameters.
	 * We allow for up to 20 retries, with the timeout increased to 1 minute.
	 */
	public void launchAppWithParams(final Map<String, String> params, ICommandCallback<Boolean> callback) {

		String baseUrl = device.controlUrl;
		// Each call creates a fresh LaunchAppCommand that allows 20 retries and a 60000 ms
		// timeout; params are passed along with the launch post.
		new LaunchAppCommand(appId, baseUrl, params).setRetries(20).setTimeout(60000L).execute(callback);
	}

	public void queryDeviceInfo(final ICommandCallback<Boolean> callback) {

		// Two retries are allowed. The Boolean only says whether the query succeeded; the fetched
		// values are written onto device.
		new DeviceInfoCommand(device).setRetries(2).execute(callback);
	}

	public void startApp(ICommandCallback<Boolean> callback) {

		runner.start(callback);

	}

	public void launchAppStore(final ICommandCallback<Boolean> callback) {

		// The app id goes in as the contentID query value of a launch request to the fixed target
		// in LAUNCH_CONTENT_PATH.
		String url = device.controlUrl + LAUNCH_CONTENT_PATH + appId;

		AsyncHttp.getInstance().post(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				// Unlike sendKeypress, this method does not null-check callback, so callers must
				// pass one.
				if (statusCode == 200) {
					callback.onSuccess(Boolean.TRUE);
				}
				else {
					callback.onSuccess(Boolean.FALSE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

				callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
						e != null ? e.getLocalizedMessage() : "Unknown ECP error launching app store"));
			}
		});
	}

	public void pressLitZ(ICommandCallback<Boolean> callback) {

		sendKeypress("Lit_z", callback);

	}

	@Override
	public void isAppInstalled(final ICommandCallback<Boolean> callback) {

		// issue query ECP app
		AppSearchHandler appSearch = new AppSearchHandler(appId);

		String url = device.controlUrl + QUERY_APPS_PATH;

		Logger.v(TAG, "Polling for app with id " + appId);

		final AppSearchHandler searchHandler = appSearch;

		// AppSearchHandler sets found when an app element's id attribute equals appId, ignoring
		// case, and then throws to stop parsing, so apps after the first match are not read.
		AsyncHttp.getInstance().get(url, new AsyncXMLHttpResponseHandler<AppSearchHandler>(searchHandler) {

			@Override
			public void onSuccess(int statusCode, Header[] headers) {

				// found stays false when no element matched, including when the app list is empty.
				callback.onSuccess(searchHandler.found);
				Logger.d(TAG, "Is App with id " + appId + " installed? " + searchHandler.found);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e) {

				callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
						e != null ? e.getLocalizedMessage() : "Unknown ECP error check if app is available"));
			}
		});
	}

	@Override
	public String getAppId() { return appId; }

}
