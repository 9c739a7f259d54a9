/*
 * Launches a Google Cast receiver app for the given app id and passes the resulting session id to
 * the command callback. It uses the GoogleApiClient held by the GoogleCastFacade singleton and
 * reports a failure straight away when that client is null or not connected. Otherwise it calls
 * Cast.CastApi.launchApplication with a result callback. That callback logs the session details
 * and reports the session id on success, or a COMMAND_FAILED error with the status message
 * otherwise.
 */
package tv.belsario.googlecast.command;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchCastAppCommand extends Command<String> {

    private String appId;

    public LaunchCastAppCommand(String appId) {
        this.appId = appId;
    }

    @Override
    protected void action(final ICommandCallback callback) {

        GoogleApiClient googleApiClient = GoogleCastFacade.getInstance().getGoogleApiClient();
        // Each guard reports a GENERIC_ERROR and returns, so launchApplication is only reached
        // with a connected client.
        if (googleApiClient == null) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is null!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        }
        if (!googleApiClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is not connected!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }

        Logger.d(LOG_TAG, "Launching app with appStoreID=" + appId);
        // Raw ResultCallback: onResult gets a plain Result and casts it to
        // ApplicationConnectionResult, the result type that launchApplication delivers.
        ResultCallback resultHandler = new ResultCallback() {

            @Override
            public void onResult(Result result) {
                handleResult((Cast.ApplicationConnectionResult) result);
            }

            public void handleResult(Cast.ApplicationConnectionResult result) {

                if (result.getStatus().isSuccess()) {

                    ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                    String sessionId = result.getSessionId();
                    String applicationStatus = result.getApplicationStatus();
                    boolean wasLaunched = result.getWasLaunched();
                    // wasLaunched, application status and metadata go only to the log; the
                    // callback is given just the session id.
                    Logger.d(LOG_TAG, "Received sessionID =" + sessionId +
                            " wasLaunched=" + wasLaunched +
                            " appStatus=" + applicationStatus +
                            " appData=" + applicationMetadata.toString());

                    if (callback != null) {
                        callback.onSuccess(sessionId);
                    }
                } else {

                    // When result or its status is null, the error message becomes an empty
                    // string, so a failure is still reported.
                    String errorMessage = (result != null && result.getStatus() != null) ? result.getStatus().getStatusMessage() : "";
                    Logger.e(LOG_TAG, "error launching app: error = " + errorMessage);
                    if (callback != null) {
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
                    }
                }
            }
        };
        // This unchecked cast makes the raw handler acceptable to the typed setResultCallback
        // parameter.
        ResultCallback<Cast.ApplicationConnectionResult> launchCallback = (ResultCallback<Cast.ApplicationConnectionResult>) resultHandler;
        Cast.CastApi.launchApplication(googleApiClient, appId).setResultCallback(launchCallback);
    }
}
