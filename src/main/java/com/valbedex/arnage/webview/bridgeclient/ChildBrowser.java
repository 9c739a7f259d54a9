/*
 * Page service that opens URLs in another app. exec handles only the showWebPage action, taking
 * the URL from argument 0 and options from argument 1, and passes the URL to an ACTION_VIEW
 * intent. It returns null, so BridgeManager sends no result back to the page.
 */
package com.valbedex.arnage.webview.bridgeclient;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valbedex.arnage.webview.BridgeManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens ad click-throughs outside the ad's WebView (page script: ChildBrowser.showWebPage(url, options)).
 */
public class ChildBrowser implements BridgeManager.Service {
    private static final String TAG = "Arnage.ChildBrowser";

    private final Context mContext;

    public ChildBrowser(Context context) {
        mContext = context;
    }

    public void showWebPage(String url, JSONObject options) {
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and starting
        // an activity from such a context without it throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL, the failure is only logged and the page is not told.
            Log.w(TAG, "No activity to show " + url);
        }
    }

    @Override
    public Object exec(String service, String action, String callbackId, JSONArray args) {
        if ("showWebPage".equals(action)) {
            // optJSONObject gives null when argument 1 is missing or is not an object, so an empty
            // object is used instead; optString(0) gives an empty string when the URL is missing.
            JSONObject options = args.optJSONObject(1);
            showWebPage(args.optString(0), options != null ? options : new JSONObject());
        }
        return null;
    }
}
