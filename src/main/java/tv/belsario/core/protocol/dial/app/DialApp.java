/*
 * Models one DIAL app on a discovered server and sends its HTTP calls: launch via postText, a GET
 * to read its state, a DELETE to close it, and a GET on a store URL. State queries go through
 * CheckAvailabilityCommand, which parses the XML reply with AppStateParser and writes appState,
 * appStoreUrl and the update time into shared fields. checkRunning, isRunning and launchAppStore
 * read those fields, refreshing them first when the cached state is older than two seconds.
 * pollForInstall repeats a forced check once a second until the app reports RUNNING or STOPPED or
 * the poll limit runs out. Every result goes to an ICommandCallback rather than a return value.
 */
package tv.belsario.core.protocol.dial.app;

import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.core.protocol.dial.state.AppState;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class representing a DIAL App
 */
public class DialApp {

    //--------------------------------------------
    // DialApp constants
    //--------------------------------------------

    public final static String TAG = "a";

    //--------------------------------------------
    // DialApp member variables
    //--------------------------------------------

    private String appName;
    /**
     * Last state read from the server; reset to INVALID at the start of each availability check,
     * so a check that fails leaves INVALID rather than an older value.
     */
    private AppState appState;
    /**
     * Store URL taken from an installable state; set only when the state is INSTALLABLE and
     * cleared at the start of every check.
     */
    private String appStoreUrl;
    /**
     * Its controlUrl is the base of every URL this class builds.
     */
    private SsdpInstance dialServer;

    // state related fields
    private final long stateValidityMs = 2 * 1000;
    /**
     * Millis of the last stored state; -1 until the first check, so the first freshness test
     * fails: at time 5000 the age is 5001, above the 2000 ms limit.
     */
    private long lastUpdateTime;

    // retries tolerable for connectivity related commands
    private final int maxRetries = 3;

    //--------------------------------------------
    // Constructor
    //--------------------------------------------

    public DialApp(final String appName, final SsdpInstance dialServer) {
        this.lastUpdateTime = -1;
        this.appName = appName;
        this.dialServer = dialServer;
        this.appState = AppState.INVALID;
        this.appStoreUrl = null;
    }

    //--------------------------------------------
    // State cache
    //--------------------------------------------

    private boolean isStateFresh() {
        // should state be fresh and not something received a while ago.
        final long timeNow = System.currentTimeMillis();
        // An age of exactly 2000 still counts as fresh because of the <=; a state stored at 10000
        // is fresh at 12000 and stale at 12001.
        final long stateAge = timeNow - this.lastUpdateTime;
        boolean isFresh = stateAge  <= stateValidityMs;
        return isFresh;
    }

    /**
     * Called only after a check stores a definite state, so a transport error leaves the timestamp
     * alone and the next call queries again.
     */
    private void markStateUpdated() {
        Logger.v(TAG, "AppState updated");
        this.lastUpdateTime = System.currentTimeMillis();
    }

    //--------------------------------------------
    // Commands
    //--------------------------------------------

    private String getBaseUrl() {
        String baseUrl = this.dialServer.controlUrl;
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return baseUrl;
    }

    /**
     * Sends params through postText to base URL plus appName; leaves the cached state and
     * timestamp untouched, so a later check may still answer from the old state.
     */
    public void launch(Map<String, String> params, final ICommandCallback<Boolean> callback) {

        // Like the state query, this joins appName onto the base URL with its trailing slash.
        String launchAppUrl = getBaseUrl() + this.appName;
        Logger.v(TAG, "Launching app with DIAL URL: " + launchAppUrl);

        // A null map becomes an empty one so the logging loop and postText always get a map.
        if (params == null) {
            params = new HashMap<String, String>();
            Logger.v(TAG, "Launch command params are empty");
        }

        for(Map.Entry<String, String> queryParam : params.entrySet()) {
            Logger.v(
                    TAG,
                    String.format(
                            "Launching app with param: %s = %s",
                            queryParam.getKey(), String.valueOf(queryParam.getValue())
                    )
            );
        }

        AsyncHttp.getInstance().postText(launchAppUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only 201 Created counts as launched; a 200 reply gives onSuccess(false), not
                // onFailure.
                if (statusCode == 201) {
                    Logger.d(TAG, "DIAL launch succeeded");
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                Logger.d(TAG, "DIAL launch failed");
                String errorMsg = "Dial launch error: " + (error != null ? error.getLocalizedMessage() : "unknown");
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorMsg));
            }
        });
    }

    /**
     * Reads the app state from base URL plus appName, stores it in the outer fields, and reports
     * onSuccess(true) when a state was stored; the outer methods then read the fields to form
     * their own answer.
     */
    private class CheckAvailabilityCommand extends Command<Boolean> {

        @Override
        protected void action(ICommandCallback<Boolean> callback) {
            // A new parser per run, since it keeps its buffers, flags and result across one parse.
            final AppStateParser parser = new AppStateParser(appName);
            final String appStateUrl = getBaseUrl() + appName;

            // Initialize appState to invalid
            appState = AppState.INVALID;
            // Cleared together with appState so a store URL from an earlier INSTALLABLE reply
            // cannot outlive this check.
            appStoreUrl = null;

            Logger.v(LOG_TAG, "Checking for availability of app with name " + appName);
            Logger.v(LOG_TAG, "DIAL URL = " + appStateUrl);

            // make network call
            AsyncHttp.getInstance().get(appStateUrl, new AsyncXMLHttpResponseHandler<AppStateParser>(parser){

                @Override
                public void onSuccess(int statusCode, Header[] headers) {
                   // The parsed name must equal appName ignoring case; a 200 reply naming another
                   // app goes to the else branch and fails with "Unknown HTTP success code: 200".
                   if( (200 == statusCode) && parser.nameMatched) {
                       Logger.v(CheckAvailabilityCommand.this.LOG_TAG, "App with DIAL name " + appName + " found in state " + parser.state.toString());
                       // The parser starts at INVALID, so a reply without a state element also
                       // lands here; the state is still stamped, so cached calls within two
                       // seconds answer from it.
                       if (parser.state == AppState.INVALID) {
                           appState = AppState.INVALID;
                           markStateUpdated();
                           callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Invalid state"));
                           return;
                       } else if ( (parser.state == AppState.RUNNING) || (parser.state == AppState.STOPPED)) {
                           appState = parser.state;
                           markStateUpdated();
                           callback.onSuccess(true);
                           return;
                       } else if (parser.state == AppState.INSTALLABLE) {
                           appState = parser.state;
                           // Copied so launchStoreIfInstallable can reach the store page without
                           // another query.
                           appStoreUrl = parser.installableValue;
                           markStateUpdated();
                           callback.onSuccess(true);
                           return;
                       }
                   } else {
                       callback.onFailure(
                               BelsarioError.newError("GENERIC_ERROR", "Unknown HTTP success code: " + statusCode)
                       );
                   }
                }

                @Override
                public void onFailure(int httpStatusCode, Header[] responseHeaders, Throwable throwable) {
                    // 404 means the app is not installed; it is stored as INVALID and reported as
                    // success, so callers answer false instead of an error.
                    if (404 == httpStatusCode) {
                        Logger.v(CheckAvailabilityCommand.this.LOG_TAG, "cmdIsAppRunning returned 404 app not installed");
                        appState = AppState.INVALID;
                        markStateUpdated();
                        callback.onSuccess(true);
                    } else {
                        // Any other failure gives a message such as "500 e" followed by the
                        // throwable text, and leaves the timestamp unchanged.
                        String throwableString = (throwable == null) ? "null" : throwable.toString();
                        String errMsg = httpStatusCode + " e" + throwableString;
                        Logger.v(CheckAvailabilityCommand.this.LOG_TAG, "cmdIsAppAvailable failed with statuscode=" + errMsg);

                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errMsg));
                    }
                }
            });
        }
    }

    /**
     * Uses the cached state when it is under two seconds old.
     */
    public void checkRunning(final ICommandCallback<Boolean> callback) {
        checkRunningWithRefresh(false, callback);
    }

    public void checkRunningWithRefresh(
            boolean refresh,
            final ICommandCallback<Boolean> callback
    ) {
        // refresh forces a query even when the cache is fresh; PollTask passes true so every poll
        // reads the server.
        if (refresh || !isStateFresh()) {
            (new CheckAvailabilityCommand())
                    .setRetries(maxRetries)
                    .execute(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            reportRunningState(callback);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            callback.onFailure(error);
                        }
                    });
        } else {
            reportRunningState(callback);
        }
    }

    @VisibleForTesting
    void reportRunningState(final ICommandCallback<Boolean> callback) {
        // STOPPED counts as true as well as RUNNING; INVALID and INSTALLABLE give false.
        boolean running = (appState == AppState.RUNNING || appState == AppState.STOPPED);
        callback.onSuccess(running);
    }

    /**
     * GETs the cached appStoreUrl; status 200 reports true, other success codes false, transport
     * errors GENERIC_ERROR.
     */
    private class LaunchStoreCommand extends Command<Boolean> {

        @Override
        protected void action(final ICommandCallback<Boolean> callback) {
            Logger.v(LOG_TAG, "Launch app store page for app " + appName);
            Logger.v(LOG_TAG, "App store URL = " + appStoreUrl);

            AsyncHttp.getInstance().get(appStoreUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    if (statusCode == 200) {
                        callback.onSuccess(true);
                    } else {
                        callback.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable t) {
                    String errMsg = null;
                    if (t != null) {
                        errMsg = t.getLocalizedMessage();
                    } else {
                        errMsg = "Unknown DIAL Launch app error";
                    }
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", errMsg));
                }
            });
        }
    }

    public void launchAppStore(final ICommandCallback<Boolean> callback) {

        // A stale cache is refreshed first so the INSTALLABLE test below reads a current state.
        if (!isStateFresh()) {
            (new CheckAvailabilityCommand())
                    .setRetries(maxRetries)
                    .execute(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            launchStoreIfInstallable(callback);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            callback.onFailure(error);
                        }
                    });
        } else {
            Logger.v(TAG, "cmdLaunchAppStore - responding from cache");
            launchStoreIfInstallable(callback);
        }
    }

    @VisibleForTesting
    void launchStoreIfInstallable(final ICommandCallback<Boolean> callback) {
        AppState currentState = appState;

        // Both are needed: the store command GETs appStoreUrl, which is only set for INSTALLABLE
        // replies.
        if (currentState == AppState.INSTALLABLE && appStoreUrl != null) {
            // Go ahead and launch
            new LaunchStoreCommand()
                    .setRetries(maxRetries)
                    .execute(callback);
        } else {
            Logger.v(TAG, "Launch app store called when app is in invalid state = " + currentState.toString());
            callback.onFailure(
                BelsarioError.newError("GENERIC_ERROR", "Invalid DIAL state")
            );
        }
    }

    // Polls the app state once a second until the app is available or the poll limit is reached.
    public void pollForInstall(final ICommandCallback<Boolean> callback) {
        // A separate Timer per poll session; PollTask cancels it when it finishes.
        final Timer timer = new Timer();
        // First run at once, then every 1000 ms whatever the previous check is still doing.
        timer.scheduleAtFixedRate(new PollTask(timer, callback), 0, 1000);
    }

    /**
     * Unlike checkRunning, answers true only for RUNNING, not STOPPED.
     */
    public void isRunning(final ICommandCallback<Boolean> callback) {
        // Note this is currently an optimistic check only. ie, if the state we have is fresh, then we
        // dont bother querying the DIAL app state. If we are not sure we query on the DIAL state
        // interface to confirm.
        if (!isStateFresh()) {
            (new CheckAvailabilityCommand())
                    .setRetries(maxRetries)
                    .execute(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            reportIsRunning(callback);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            callback.onFailure(error);
                        }
                    });
        } else {
            reportIsRunning(callback);
        }
    }

    @VisibleForTesting
    void reportIsRunning(final ICommandCallback<Boolean> callback) {
        callback.onSuccess(appState == AppState.RUNNING);
    }

    public void close(final ICommandCallback<Boolean> callback) {
        String deleteAppUrl = getBaseUrl() + this.appName + "/run";

        AsyncHttp.getInstance().delete(deleteAppUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only 200 counts as closed; other success codes report false.
                if (statusCode == 200) {
                    Logger.d(TAG, "DIAL launch succeeded");
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                Logger.d(TAG, "DIAL launch failed");
                String errorMsg = (error != null) ? error.getLocalizedMessage() : "unknown";
                callback.onFailure(BelsarioError.newError(
                                "GENERIC_ERROR", "Dial command close app error: " + errorMsg
                            ));
            }
        });
    }

    //------------------------------------------------------
    // TimerTask to poll against the installable status.
    //------------------------------------------------------

    private final class PollTask extends TimerTask {

        /**
         * Shared by every tick of one poll session.
         */
        ICommandCallback<Boolean> callback;
        Timer timer;
        /**
         * Poll 181 is the first to exceed this limit, so at one poll a second the timeout comes a
         * little after three minutes.
         */
        private int maxPolls = 180;  // Poll for up to 3 minutes.
        private int pollCount = 0;
        /**
         * Set once by finish; stops further reporting and counting after success or timeout.
         */
        private boolean done = false;

        public PollTask(final Timer timer, final ICommandCallback<Boolean> callback) {
            this.pollCount = 0;
            this.callback = callback;
            this.timer = timer;
        }

        /**
         * Each tick starts an asynchronous forced check; a true result means RUNNING or STOPPED,
         * i.e. the app is installed.
         */
        @Override
        public void run() {

            // Use the shared checkRunning command to query the state, setting the flag
            // to override and refresh the assumed state.
            checkRunningWithRefresh(true, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        // Ticks keep firing while earlier checks are pending, so several may
                        // report success; only the first to set done calls back.
                        if (!finish()) {
                            return;
                        }

                        // Success is handed to AsyncManager.runOnUI, as is the timeout failure.
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(true);
                            }
                        });
                    } else {
                        onPollAttempt();
                    }
                }

                // Errors count as a spent poll, like a false result, so only the poll limit ends
                // the session without success.
                @Override
                public void onFailure(BelsarioError error) {
                    // Don't propagate the failure. keep calling
                    onPollAttempt();
                }
            });
        }

        /**
         * synchronized so checking and setting done is one step against other callbacks of the
         * same task.
         */
        private synchronized boolean finish() {
            if (done) {
                return false;
            }
            done = true;
            timer.cancel();
            return true;
        }

        /**
         * Counts a poll that did not find the app, ignoring it once the session is done.
         */
        private synchronized void onPollAttempt() {
            if (done) {
                return;
            }
            ++pollCount;
            // With maxPolls 180, counts 1 to 180 only log; count 181 finishes and reports
            // EXCEEDED_TIMEOUT.
            if(pollCount > maxPolls) {
                // Time to cut it and go home.
                finish();
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(BelsarioError.newError(
                            "EXCEEDED_TIMEOUT",
                            "Timed out polling for DIAL installed app availability"
                        ));
                    }
                });
            } else {
                Logger.d(TAG, "Polling for app with id = " + appName + "; retry = " + pollCount + " prev call failed");
            }
        }
    }
}
