package tv.belsario.core.app.command.base.ecp;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Runs the first step of an app command on a TV: the app must be installed there. The callback
 * gets true when it is, and an error when it is not or the TV does not answer.
 */
public class EcpCommandRunner {

    private static final String TAG = "EcpCommandRunner";

    private final EcpAppInterface app;

    public EcpCommandRunner(EcpAppInterface app) {
        this.app = app;
    }

    public void start(final ICommandCallback<Boolean> callback) {
        app.isAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean installed) {
                // Boolean.TRUE.equals treats a null answer as not installed, instead of throwing
                // on unboxing.
                if (Boolean.TRUE.equals(installed)) {
                    callback.onSuccess(true);
                } else {
                    Logger.d(TAG, "App " + app.getAppId() + " is not installed");
                    // Not installed is reported with the APP_NOT_RUNNING code, and the message
                    // names the app id.
                    callback.onFailure(BelsarioError.newError(BelsarioError.APP_NOT_RUNNING, "App not installed: " + app.getAppId()));
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // The TV's error is passed on unchanged.
                callback.onFailure(error);
            }
        });
    }
}
