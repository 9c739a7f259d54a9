package com.valbedex.arnage.webview;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Routes page script calls (NativeInterface.exec) to the native services registered by name, and
 * native messages to the bridge and the page.
 */
public class BridgeManager {
    private static final String TAG = "Arnage.BridgeManager";

    /**
     * A native service the page can call.
     */
    public interface Service {
        Object exec(String service, String action, String callbackId, JSONArray args) throws Exception;
    }

    private final WebViewBridge mBridge;
    private final Map<String, Object> mServices = new HashMap<>();

    public BridgeManager(WebViewBridge bridge) {
        mBridge = bridge;
    }

    public void addService(String name, Object service) {
        // A second service registered under the same name replaces the first.
        mServices.put(name, service);
    }

    /**
     * Tells the page (document event named id) and the bridge about a native message.
     */
    public Object postMessage(String id, Object data) {
        // The page is told before the bridge handles the message. The id goes into the script as
        // it is, so it must not contain double quotes.
        mBridge.sendJavascript("document.fire(\"" + id + "\");");
        return mBridge.onMessage(id, data);
    }

    public void exec(String service, String action, String callbackId, String arguments) {
        Object target = mServices.get(service);
        // Unknown names and registered objects that aren't Services are both only logged, and the
        // page gets no callback.
        if (!(target instanceof Service)) {
            Log.w(TAG, "Unknown service: " + service);
            return;
        }
        try {
            // A null or empty argument string means no arguments; invalid JSON throws and ends up
            // in the log below.
            JSONArray args = arguments == null || arguments.isEmpty() ? new JSONArray() : new JSONArray(arguments);
            Object result = ((Service) target).exec(service, action, callbackId, args);
            // Only a NativeResult with a callback id goes back to the page; null or any other
            // result sends nothing.
            if (result instanceof NativeResult && callbackId != null) {
                mBridge.sendNativeResult((NativeResult) result, callbackId);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the page's callback is never called.
            Log.e(TAG, "exec failed: " + service + "." + action, e);
        }
    }
}
