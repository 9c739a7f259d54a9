/*
 * Serializes an event and its properties to JSON, Base64-encodes the result into a data query
 * parameter and issues an asynchronous HTTP GET to the destination. If the JSON cannot be built,
 * the send stops quietly after logging. The optional callback learns only whether the request
 * succeeded or failed.
 */
package tv.belsario.metrics.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class MetricsTransport {

    private static final String LOG_TAG = "MetricsTransport";

    void encodeAndTransmitData(@NonNull MetricsEvent metricsEvent, @NonNull MetricsProperties properties, @NonNull String destinationURL, @Nullable ICommandCallback<Boolean> callback) {
        String encodedURL = encodeData(metricsEvent, properties, destinationURL);

        // encodeData returns null when the JSON cannot be built, and nothing is sent then.
        if (!TextUtils.isEmpty(encodedURL)) {
            transmit(encodedURL, callback);
        }
    }

    @Nullable
    private String encodeData(@NonNull MetricsEvent metricsEvent, @NonNull MetricsProperties properties, @NonNull String destinationURL) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("event", metricsEvent);
            // The payload holds event and properties, and the whole object travels inside the URL.
            jsonData.put("properties", properties.getProperties());
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Error creating metrics json data: " + e.getLocalizedMessage());
            return null;
        }

        // NO_WRAP keeps the encoding on one line, because line breaks inside the query would break
        // the URL.
        String encodedData = Base64.encodeToString(jsonData.toString().getBytes(), Base64.NO_WRAP);
        String encodedURL = String.format("%s?data=%s", destinationURL, encodedData);
        Logger.d(LOG_TAG, "EncodedURL = " + encodedURL);
        return encodedURL;
    }

    private void transmit(@NonNull String url, @Nullable final ICommandCallback<Boolean> callback) {
        Logger.d(LOG_TAG, "HTTP GET " + url);

        // Returns at once; the handler runs when the request completes.
        AsyncHttp.getInstance().get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The callback is optional; MetricsRouter passes null, so outcomes on that path
                // are ignored.
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) {
                    callback.onFailure(BelsarioError.newError("Error transmitting metrics event"));
                }
            }
        });
    }
}
