/*
 * Wraps HTTP calls to one TV's MSF service for one app id: reads go through getFast, actions
 * through postJSON, and the shared Handler turns each reply into a Boolean callback. A 404 has its
 * own hook, so the "installed" and "running" checks can answer false instead of failing.
 * pollAppInstalled builds on isAppInstalled, asking again after a delay until the app appears, the
 * tries run out or a request fails.
 */
package tv.belsario.core.controller.client.samsung;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import tv.belsario.discovery.device.SamsungMsfInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Talks to a Samsung TV's MSF service ({@code <serviceUrl>} = {@code http://<tv>:8001/api/v2/}):
 * {@code applications/<appId>} tells whether the app is installed (200) and running, a POST
 * there launches it; {@code webapplication/} opens a web app.
 */
public class SamsungMsfClient {

    /**
     * Posted to as if it were an app, with this client's appId in the body.
     */
    static final String APP_STORE_ID = "org.volt.apps";
    /**
     * Together with POLL_TRIES this gives 60 checks spaced 1000 ms apart, so about 59 seconds of
     * waiting plus request time before giving up.
     */
    static final long POLL_INTERVAL_MS = 1000;
    static final int POLL_TRIES = 60;

    private final String appId;
    private final SamsungMsfInstance instance;

    public SamsungMsfClient(String appId, SamsungMsfInstance instance) {
        this.appId = appId;
        this.instance = instance;
    }

    private String url(String path) {
        String base = instance.serviceUrl.endsWith("/") ? instance.serviceUrl : instance.serviceUrl + "/";
        return base + path;
    }

    /** True when the TV's MSF service answers. */
    public void checkConnection(final ICommandCallback<Boolean> callback) {
        // The body is ignored; any reply the handler treats as success counts as connected, and a
        // 404 fails through the default notFound.
        AsyncHttp.getInstance().getFast(url(""), new Handler(callback) {
            @Override
            void done(int statusCode, byte[] body) {
                callback.onSuccess(true);
            }
        });
    }

    public void isAppInstalled(final ICommandCallback<Boolean> callback) {
        AsyncHttp.getInstance().getFast(url("applications/" + appId), new Handler(callback) {
            @Override
            void done(int statusCode, byte[] body) {
                callback.onSuccess(true);
            }

            // A 404 means the app is not on the TV, which is an answer here, not an error.
            @Override
            void notFound() {
                callback.onSuccess(false);
            }
        });
    }

    public void isAppRunning(final ICommandCallback<Boolean> callback) {
        AsyncHttp.getInstance().getFast(url("applications/" + appId), new Handler(callback) {
            @Override
            void done(int statusCode, byte[] body) {
                try {
                    // Same request as isAppInstalled, but reads the JSON body's "running" flag; a
                    // missing flag reads as false, and a body that does not parse fails with
                    // JSON_ERROR.
                    callback.onSuccess(new JSONObject(new String(body, StandardCharsets.UTF_8)).optBoolean("running"));
                } catch (Exception e) {
                    callback.onFailure(BelsarioError.newError(BelsarioError.JSON_ERROR, e.getMessage()));
                }
            }

            @Override
            void notFound() {
                callback.onSuccess(false);
            }
        });
    }

    public void launchApp(Map<String, String> params, final ICommandCallback<Boolean> callback) {
        // The params map becomes the JSON body as it is; on success the reply is ignored.
        AsyncHttp.getInstance().postJSON(url("applications/" + appId), new JSONObject(params), new Handler(callback) {
            @Override
            void done(int statusCode, byte[] body) {
                callback.onSuccess(true);
            }
        });
    }

    public void launchWebApp(Map<String, String> params, final ICommandCallback<Boolean> callback) {
        AsyncHttp.getInstance().postJSON(url("webapplication/"), new JSONObject(params), new Handler(callback) {
            @Override
            void done(int statusCode, byte[] body) {
                callback.onSuccess(true);
            }
        });
    }

    /** Opens the app's page in the TV's app store. */
    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("appId", appId);
        } catch (Exception ignored) {
            // the key is not null
        }
        AsyncHttp.getInstance().postJSON(url("applications/" + APP_STORE_ID), data, new Handler(callback) {
            @Override
            void done(int statusCode, byte[] body) {
                callback.onSuccess(true);
            }
        });
    }

    /** Asks once a second, up to a minute, until the app is installed. */
    public void pollAppInstalled(final ICommandCallback<Boolean> callback) {
        poll(callback, POLL_TRIES);
    }

    /**
     * Each try is a fresh isAppInstalled request. triesLeft counts down from POLL_TRIES, so with
     * 60 the last check runs when triesLeft is 1, and a "not installed" answer there ends with
     * EXCEEDED_TIMEOUT.
     */
    private void poll(final ICommandCallback<Boolean> callback, final int triesLeft) {
        isAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean installed) {
                if (installed) {
                    callback.onSuccess(true);
                } else if (triesLeft <= 1) {
                    callback.onFailure(BelsarioError.newError(BelsarioError.EXCEEDED_TIMEOUT, "App not installed"));
                } else {
                    // The next try is scheduled rather than sent at once, giving the TV
                    // POLL_INTERVAL_MS between checks.
                    AsyncManager.runOnUIDelayed(new Runnable() {
                        @Override
                        public void run() {
                            poll(callback, triesLeft - 1);
                        }
                    }, POLL_INTERVAL_MS);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A request error other than 404 stops polling at once instead of using up the
                // remaining tries.
                callback.onFailure(error);
            }
        });
    }

    /** Success below 300; 404 is "not there"; anything else fails the callback. */
    private abstract static class Handler extends AsyncHttpResponseHandler {
        private final ICommandCallback<Boolean> callback;

        Handler(ICommandCallback<Boolean> callback) {
            this.callback = callback;
        }

        abstract void done(int statusCode, byte[] body);

        /**
         * Default for checks that have no "not there" answer: a 404 fails like any other error,
         * but with its own message.
         */
        void notFound() {
            callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "Not found"));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            done(statusCode, responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A 404 goes to notFound so subclasses can turn it into an answer; every other failure
            // carries its status code in the message.
            if (statusCode == 404) {
                notFound();
            } else {
                callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "MSF request failed: " + statusCode));
            }
        }
    }
}
