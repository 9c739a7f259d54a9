package tv.belsario.device.control.protocol.udap;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Talks to an LG NetCast TV over UDAP (XML envelopes posted to {@code /udap/api/pairing} and
 * {@code /udap/api/command} on the TV's UDAP host): shows and checks the pairing key, opens the
 * app's page in the app store and confirms its install.
 */
public class UdapClient {

    static final String KEY_OK = "20";

    private final String appStoreId;
    private final String baseUrl;
    private final Map<String, String> headers = new HashMap<>();

    public UdapClient(String appStoreId, SsdpInstance instance) {
        this.appStoreId = appStoreId;
        URI description = URI.create(instance.xmlUrl);
        this.baseUrl = "http://" + description.getHost() + (description.getPort() > 0 ? ":" + description.getPort() : "") + "/udap/api/";
        headers.put("User-Agent", "UDAP/2.0");
    }

    /** Asks the TV to show its pairing key; the answer is false (not paired yet) when it does. */
    public void requestPairing(ICommandCallback<Boolean> callback) {
        post("pairing", "<api type=\"pairing\"><name>showKey</name></api>", false, callback);
    }

    /** Pairs with the key shown on the TV: true when the TV takes it, false when it refuses it. */
    public void sendPin(String pin, ICommandCallback<Boolean> callback) {
        post("pairing", "<api type=\"pairing\"><name>hello</name><value>" + pin + "</value><port>8080</port></api>", true, callback);
    }

    public void launchAppStore(ICommandCallback<Boolean> callback) {
        post("command", "<api type=\"command\"><name>AppExecute</name><auid>00000000000000000000000000000000</auid>"
                + "<appname>LG Smart World</appname><contentId>" + appStoreId + "</contentId></api>", true, callback);
    }

    /** Presses OK on the app's store page, which starts the install. */
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        post("command", "<api type=\"command\"><name>HandleKeyInput</name><value>" + KEY_OK + "</value></api>", true, callback);
    }

    /**
     * Any success reports okResult; the response body is never read.
     */
    private void post(String path, String api, final boolean okResult, final ICommandCallback<Boolean> callback) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><envelope>" + api + "</envelope>";
        AsyncHttp.getInstance().postXML(baseUrl + path, headers, xml, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess(okResult);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A 401 is a refusal, not an error: it arrives as onSuccess(false). Every other
                // failure goes to onFailure with the status code.
                if (statusCode == 401) {
                    callback.onSuccess(false);
                } else {
                    callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "UDAP request failed: " + statusCode));
                }
            }
        });
    }
}
