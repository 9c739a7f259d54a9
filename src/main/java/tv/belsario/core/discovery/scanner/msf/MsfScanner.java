/*
 * Polls a list of MSF addresses over HTTP and publishes each device that answers. startScan sets
 * the running flag and posts the probe on the UI thread. Each probe pass queries every address,
 * then posts itself again: after 5 s while isActive() is true, otherwise after 30 s. stopScan
 * clears the flag and cancels the posted probe. Each answer goes through parseInfo, and only a
 * readable one is passed to publishService.
 */
package tv.belsario.core.discovery.scanner.msf;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import tv.belsario.discovery.device.SamsungMsfInstance;
import tv.belsario.discovery.scanner.DeviceScanner;
import tv.belsario.discovery.scanner.ScannerType;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Finds Samsung screens through their MSF service: asks the device info at
 * {@code http://<address>:<port>/api/v2/} and publishes each answer as a {@link SamsungMsfInstance}.
 * The addresses asked are a setting: system property {@code belsario.msf.hosts} (comma-separated
 * host:port, default the loopback address on port 8001).
 */
public class MsfScanner extends DeviceScanner {

    private static final String TAG = "MsfScanner";
    private static final long ACTIVE_INTERVAL_MS = 5000;
    private static final long PASSIVE_INTERVAL_MS = 30000;

    private static MsfScanner instance;

    /**
     * Checked at the start of every pass, so a pass that runs after stopScan has cleared it does
     * nothing and does not post itself again.
     */
    private volatile boolean running = false;

    private final Runnable probe = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            for (String host : System.getProperty("belsario.msf.hosts", "127.0.0.1:8001").split(",")) {
                query("http://" + host.trim() + "/api/v2/");
            }
            // The probe posts itself again, so one probe chain keeps running until stopScan.
            AsyncManager.runOnUIDelayed(this, isActive() ? ACTIVE_INTERVAL_MS : PASSIVE_INTERVAL_MS);
        }
    };

    private MsfScanner() {
        super(ScannerType.MSF);
    }

    public static synchronized MsfScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MsfScanner();
        }
        return instance;
    }

    @Override
    public void onWifiActive() {
    }

    @Override
    public void startScan() {
        // A second startScan while running posts no second probe chain, which would double the
        // query rate.
        if (!running) {
            running = true;
            AsyncManager.runOnUI(probe);
        }
    }

    @Override
    public void stopScan() {
        running = false;
        AsyncManager.cancelUIRunnable(probe);
    }

    private void query(final String serviceUrl) {
        AsyncHttp.getInstance().getFast(serviceUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded as UTF-8, and an answer that parseInfo cannot read is
                // skipped.
                SamsungMsfInstance found = parseInfo(new String(responseBody, StandardCharsets.UTF_8), serviceUrl);
                if (found != null) {
                    publishService(found);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure is only logged; the address is tried again on the next pass.
                Logger.v(TAG, "No MSF service at " + serviceUrl);
            }
        });
    }

    /** An MSF device info answer ({"id", "device": {...}}) as a service, or null. */
    static SamsungMsfInstance parseInfo(String json, String serviceUrl) {
        try {
            JSONObject info = new JSONObject(json);
            JSONObject device = info.getJSONObject("device");
            SamsungMsfInstance instance = new SamsungMsfInstance(info.getString("id"), device.optString("ip", android.net.Uri.parse(serviceUrl).getHost()), serviceUrl);
            // When the device names no id, the service id from the top-level "id" is used instead.
            instance.deviceId = device.optString("id", instance.sid);
            instance.friendlyName = device.optString("name", SamsungMsfInstance.DEFAULT_VALUE);
            instance.modelName = device.optString("modelName", SamsungMsfInstance.DEFAULT_VALUE);
            instance.modelNumber = device.optString("model", SamsungMsfInstance.DEFAULT_VALUE);
            instance.manufacturer = "Samsung";
            instance.wifiMac = device.optString("wifiMac", SamsungMsfInstance.DEFAULT_VALUE);
            return instance;
        } catch (Exception e) {
            Logger.w(TAG, "Unreadable MSF device info: " + e.getMessage());
            return null;
        }
    }
}
