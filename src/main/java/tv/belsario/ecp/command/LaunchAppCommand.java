/*
 * Posts an ECP launch request for one app, sending the given parameters with it. The HTTP outcome
 * is mapped onto the command callback as TRUE, FALSE or an error; callers set retries and timeouts
 * through the Command base.
 */
package tv.belsario.ecp.command;

import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppCommand extends Command {

    private static final String LAUNCH_URL_FORMAT = "%slaunch/%s";

    private String  appId;
    private String  baseUrl;
    private Map<String, String> params;

    public LaunchAppCommand(String appId, String baseUrl, Map<String, String> params) {
        this.appId = appId;
        this.baseUrl = baseUrl;
        this.params = params;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        final ICommandCallback<Boolean> finisher = callback;

        // baseUrl is used as given: with baseUrl ending in '/' and appId "12", the URL is baseUrl
        // + "launch/12". Without that slash, "launch" merges into the last path segment.
        String launchAppUrl = String.format(LAUNCH_URL_FORMAT, baseUrl, appId);
        Logger.d(LOG_TAG, "launchAppUrl =" + launchAppUrl);

        AsyncHttp.getInstance().post(launchAppUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Both 200 and 204 count as a launch. Any other code that reaches onSuccess yields
                // FALSE, not an error.
                if ((statusCode == 200) || (statusCode == 204)) {
                    finisher.onSuccess(Boolean.TRUE);
                }
                else {
                    finisher.onSuccess(Boolean.FALSE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // Failures become GENERIC_ERROR, using the exception message when one exists and a
                // fixed text otherwise.
                finisher.onFailure(BelsarioError.newError("GENERIC_ERROR",
                        e != null ? e.getLocalizedMessage() : "Unknown ECP error launching app store"));
            }
        });
    }
}
