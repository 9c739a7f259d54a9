/*
 * Page service that writes argument 0 to the Android log under one tag. The action name picks the
 * level, and it returns null so no result goes back to the page.
 */
package com.valbedex.arnage.webview.bridgeclient;

import android.util.Log;

import com.valbedex.arnage.webview.BridgeManager;

import org.json.JSONArray;

/**
 * Writes page script log lines (Logger.&lt;level&gt;(message)) to the Android log.
 */
public class LoggerPlugin implements BridgeManager.Service {
    private static final String TAG = "Arnage.JS";

    @Override
    public Object exec(String service, String action, String callbackId, JSONArray args) {
        // optString gives an empty string when no argument is passed, so a bare call still logs a
        // line.
        String message = args.optString(0);
        if ("error".equals(action)) {
            Log.e(TAG, message);
        } else if ("warn".equals(action)) {
            Log.w(TAG, message);
        } else {
            // Any other action, including unknown ones, logs at debug level.
            Log.d(TAG, message);
        }
        return null;
    }
}
