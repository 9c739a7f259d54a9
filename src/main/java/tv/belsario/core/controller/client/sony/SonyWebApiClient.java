/*
 * Sends JSON-RPC requests over HTTP POST to a TV's web API. register pairs the phone through the
 * accessControl service, and call drives the appControl service to list, start and stop apps. The
 * base URL is built from the host and port of the discovery description URL. When a registration
 * with a PIN succeeds, its basic auth header is kept in authHeaders, and every later appControl
 * call sends it; app calls made before that go without an Authorization header. Each answer
 * reaches the caller through its ICommandCallback, as a Boolean or as a BelsarioError.
 */
package tv.belsario.core.controller.client.sony;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Talks to a Sony TV's Scalar web API ({@code http://<tv>/sony/<service>}, JSON-RPC bodies):
 * {@code accessControl} actRegister pairs (401 until the PIN shown on the TV is sent as the basic
 * auth password), {@code appControl} lists, starts and stops apps.
 */
public class SonyWebApiClient {

    /**
     * Sent as clientid in every actRegister request, so each registration from this client carries
     * the same id.
     */
    static final String CLIENT_ID = "belsario:1";

    /**
     * Matched as a substring of each app URI by isAppInstalled, and placed after url= in the URI
     * that launchApp sends.
     */
    private final String appId;
    private final String baseUrl;
    /**
     * Empty until a registration with a PIN succeeds; then it holds the one Authorization header
     * that call attaches to every appControl request.
     */
    private final Map<String, String> authHeaders = new HashMap<>();

    public SonyWebApiClient(String appId, SsdpInstance instance) {
        this.appId = appId;
        URI description = URI.create(instance.xmlUrl);
        this.baseUrl = "http://" + description.getHost() + (description.getPort() > 0 ? ":" + description.getPort() : "") + "/sony/";
    }

    /** True when this phone is registered with the TV; false when the TV wants a PIN (it shows one). */
    public void checkPairing(ICommandCallback<Boolean> callback) {
        // No credentials are sent, so the answer depends only on whether the TV already knows this
        // client; a 401 reaches the caller as false, not as an error.
        register(null, callback);
    }

    /** Registers with the PIN: true when the TV takes it, false when it refuses it. */
    public void confirmPairing(String pin, ICommandCallback<Boolean> callback) {
        register(pin, callback);
    }

    /**
     * Builds an actRegister request whose params are the client description followed by a
     * one-entry function array. With a PIN it adds basic auth with an empty user name and the PIN
     * as the password, e.g. PIN 1234 encodes the text ":1234".
     */
    private void register(String pin, final ICommandCallback<Boolean> callback) {
        Map<String, String> headers = new HashMap<>();
        if (pin != null) {
            // NO_WRAP keeps the Base64 text on one line without a trailing newline, which a header
            // value cannot carry.
            String auth = Base64.encodeToString((":" + pin).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            headers.put("Authorization", "Basic " + auth);
        }
        JSONObject client = new JSONObject();
        JSONArray params = new JSONArray();
        try {
            client.put("clientid", CLIENT_ID);
            client.put("nickname", "Belsario");
            client.put("level", "private");
            params.put(client);
            params.put(new JSONArray().put(new JSONObject().put("value", "yes").put("function", "WOL")));
        } catch (JSONException ignored) {
            // keys are not null
        }
        // Captured before the request so that the success handler stores exactly the header that
        // was sent; with no PIN it stays null, and stored credentials are left as they were.
        final String auth = headers.get("Authorization");
        AsyncHttp.getInstance().postJSON(baseUrl + "accessControl", headers, request("actRegister", params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (auth != null) {
                    authHeaders.put("Authorization", auth);
                }
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A 401 is the expected refusal, whether nothing is registered yet or the PIN is
                // wrong, and it reports false. Any other failing status becomes GENERIC_ERROR with
                // that status.
                if (statusCode == 401) {
                    callback.onSuccess(false);
                } else {
                    callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "Pairing failed: " + statusCode));
                }
            }
        });
    }

    /**
     * Reads result[0] as the app list and answers true as soon as one entry's uri contains appId.
     * A missing list, an entry that is not an object, or no match gives false.
     */
    public void isAppInstalled(final ICommandCallback<Boolean> callback) {
        call("getApplicationList", new JSONArray(), callback, new Result() {
            @Override
            public boolean read(JSONArray result) {
                JSONArray apps = result.optJSONArray(0);
                for (int i = 0; apps != null && i < apps.length(); i++) {
                    JSONObject app = apps.optJSONObject(i);
                    if (app != null && app.optString("uri").contains(appId)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * True only when result[0] is an object whose active flag is true; a missing flag reads as
     * false. The check is not limited to this client's app.
     */
    public void isAnyWebAppRunning(ICommandCallback<Boolean> callback) {
        call("getWebAppStatus", new JSONArray(), callback, new Result() {
            @Override
            public boolean read(JSONArray result) {
                JSONObject status = result.optJSONObject(0);
                return status != null && status.optBoolean("active");
            }
        });
    }

    /** Starts the app with the parameters as its URL query; false when the TV refuses. */
    public void launchApp(HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        StringBuilder uri = new StringBuilder("localapp://webappruntime?url=").append(appId);
        if (params != null && !params.isEmpty()) {
            String sep = "?";
            for (Map.Entry<String, String> e : params.entrySet()) {
                uri.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = "&";
            }
        }
        JSONArray args = new JSONArray();
        try {
            args.put(new JSONObject().put("uri", uri.toString()));
        } catch (JSONException ignored) {
            // keys are not null
        }
        // Without a reader, a reply that has a result array gives true and a reply with only an
        // error gives false.
        call("setActiveApp", args, callback, null);
    }

    public void terminateCurrentApp(ICommandCallback<Boolean> callback) {
        call("terminateApps", new JSONArray(), callback, null);
    }

    /**
     * Turns a reply's result array into the Boolean handed to the callback; it is consulted only
     * when a result array is present.
     */
    private interface Result {
        boolean read(JSONArray result);
    }

    /** An appControl call; without a reader the answer is true, or false when the TV answers an error. */
    private void call(String method, JSONArray params, final ICommandCallback<Boolean> callback, final Result reader) {
        // authHeaders is read when the request is sent, so a call made before a successful
        // confirmPairing carries no Authorization header.
        AsyncHttp.getInstance().postJSON(baseUrl + "appControl", authHeaders, request(method, params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // An HTTP success can still carry a JSON-RPC error, so the body, not the
                    // status, decides between result and error.
                    JSONObject reply = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
                    JSONArray result = reply.optJSONArray("result");
                    if (reader == null) {
                        callback.onSuccess(result != null);
                    } else if (result == null) {
                        // With a reader, a missing result is reported as a failure that quotes the
                        // reply's error member, rather than as false.
                        callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "Sony error: " + reply.opt("error")));
                    } else {
                        callback.onSuccess(reader.read(result));
                    }
                } catch (JSONException e) {
                    // A body that does not parse as JSON becomes JSON_ERROR with the parser's
                    // message.
                    callback.onFailure(BelsarioError.newError(BelsarioError.JSON_ERROR, e.getMessage()));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every HTTP failure becomes GENERIC_ERROR with its status code, so the caller
                // never gets a Boolean in this case.
                callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "Sony request failed: " + statusCode));
            }
        });
    }

    /**
     * Wraps a method and its params in the envelope that both services take. id is always 1; each
     * reply is tied to its request by its own response handler, not by id.
     */
    private static JSONObject request(String method, JSONArray params) {
        JSONObject request = new JSONObject();
        try {
            request.put("method", method);
            request.put("params", params);
            request.put("id", 1);
            request.put("version", "1.0");
        } catch (JSONException ignored) {
            // keys are not null
        }
        return request;
    }
}
