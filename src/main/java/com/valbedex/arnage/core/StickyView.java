/*
 * Hosts a web view inside a layout and relays messages between its page script and subclass
 * handlers. init builds the web view once and registers this view as its listener; when the page
 * reports the State "init", startArnage runs, and on "arnageStarted" the queued JavaScript is
 * flushed. Every incoming message passes through onMessage: load errors become fatal errors,
 * "Callback.<id>" messages resolve callbacks registered by sendJavascript(js, callback), and
 * "State"/"Ad" messages are handed on the UI thread to onStateMessage or onAdMessage. After a
 * fatal error, State and Ad messages are dropped until init is called again.
 */
package com.valbedex.arnage.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.valbedex.arnage.common.JSResultCallback;
import com.valbedex.arnage.webview.StickyWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the main classe to implement the enabler.
 * To implement it, you need to create a new class and extend StickyView.
 */
public abstract class StickyView extends RelativeLayout implements
        StickyWebView.AdStateMessageListener {
    private static final String TAG = "Arnage.StickyView";

    private static final int ACTIVITY_STARTING = 0;
    private static final int ACTIVITY_PAUSE = 1;
    private static final int ACTIVITY_RUNNING = 2;
    private static final int ACTIVITY_EXITING = 3;

    public static final String STICKY_EXTRA_VIDEOURL = "videoURL";
    public static final String STICKY_EXTRA_ZONEID = "environment/zoneId";

    public static final String STICKY_EXTRA_PREROLL = "ads/zones/preroll";
    public static final String STICKY_EXTRA_MIDROLL = "ads/zones/midroll";
    public static final String STICKY_EXTRA_POSTROLL = "ads/zones/postroll";
    public static final String STICKY_EXTRA_REMAINING_MSG = "remainingAdTime";
    public static final String STICKY_EXTRA_MIDROLL_DELAY = "ads/midrollDelay";
    public static final String STICKY_EXTRA_PROTOCOL = "protocol";

    private int activityState = ACTIVITY_STARTING;
    protected boolean keepRunning = true;

    protected String mType;
    /**
     * Set once the page reports State "init"; from then on init restarts the page with startArnage
     * instead of building a web view.
     */
    protected boolean mNativeReady = false;
    /**
     * Becomes true on State "arnageStarted"; until then sendJavascript queues scripts in
     * mJSCallPending.
     */
    protected boolean mArnageReady = false;
    /**
     * Stops a second web view from being built if init runs again before the page reports "init".
     */
    protected boolean mInitialized = false;
    // ref to the parent activity
    protected Activity mActivity;
    /**
     * Non-null means a fatal error happened, which makes onCustomMessage drop messages; init
     * resets it and mErrorCode.
     */
    protected String mLastError = null;
    protected int mErrorCode = -1;

    /**
     * Configuration for the enabler.
     */
    protected Bundle mConfig;

    /**
     * Scripts sent before the page was ready, kept in call order and sent then cleared by
     * onArnageReady.
     */
    private List<String> mJSCallPending = new ArrayList<String>();
    /**
     * Pending result callbacks keyed by the decimal id string built from gJSCallbackId; each entry
     * is removed when its answer arrives.
     */
    private Map<String, JSResultCallback> gJSCallbacks = new ConcurrentHashMap<>();
    /**
     * Next callback id; the first registered callback gets "0", the next "1".
     */
    private int gJSCallbackId = 0;

    protected StickyWebView appView;

    protected abstract void onAdMessage(String messageType, JSONArray data) throws Exception;

    protected abstract void onStateMessage(String messageType, JSONArray data) throws Exception;

    protected abstract void onError(String error, int errorCode);

    /**
     * Hook run by init after the web view is created but before the listener is set and the view
     * is added, so subclasses can configure it first.
     */
    protected void onInitAppView() {}

    /**
     * Like the other stubs at the end of the class, it only logs and reports the event as handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        Log.i("ARNAGE-CORE", "onKeyUp is deprecated on arnage core");
        return true;
    }

    public StickyView(Context context, String type) {
        super(context);
        mType = type;
    }

    /**
     * Needs the hosting activity, since setFatalError and all message dispatch post through
     * mActivity.
     */
    public void init(Activity activity, Bundle config) {
        mConfig = config;
        mActivity = activity;
        mLastError = null;
        mErrorCode = -1;

        try {
            if (!mNativeReady) {
                // prevent situation where init() gets called more than once
                if (mInitialized) {
                    return;
                }

                mInitialized = true;
                appView = new ActivityManager(activity, mConfig).createWebView();

                onInitAppView();

                appView.setAdStateMessageListener(this);

                appView.getView().setVisibility(VISIBLE);
                addView(appView.getView(), new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            } else {
                // After the page has reported "init", a repeated call restarts the page with the
                // new config on the existing web view.
                appView.startArnage(mType, mConfig);
            }

        } catch (Exception e) {
            Log.w(TAG, "Initialization failed.", e);
            setFatalError("Initialization failed.", -1);
        }
    }

    /**
     * Returns false while no web view exists, e.g. before init or when its creation failed.
     */
    public boolean onPause() {
        if (appView != null) {
            appView.onPause();
            return true;
        } else {
            return false;
        }
    }

    public boolean onResume() {
        if (appView != null) {
            appView.onResume();
            return true;
        } else {
            return false;
        }
    }

    protected void release() {
        // getHandler is null while the view is not attached to a window, and then no release
        // message is sent.
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        postMessage("onArnageRelease", null);
                    } catch (Throwable e) {
                        Log.e(TAG, "release failed.", e);
                    }
                }
            });
        }
    }

    public void setFatalError(String errorString, int errorCode) {
        Log.d(TAG, "fatal error : " + errorString);

        // Stored before posting so onCustomMessage starts dropping messages at once; the runnable
        // reads these fields only when it runs.
        mLastError = errorString;
        mErrorCode = errorCode;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The page is told first, then the subclass gets the stored message and code.
                    postMessage("onArnageError", null);
                    onError(mLastError, mErrorCode);
                } catch (Throwable e) {
                    Log.e(TAG, "setError failed.", e);
                }
            }
        });
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
        setFatalError(String.format("onReceivedError(errorCode:%d,description:%s,failingUrl:%s)",
                errorCode, description, failingUrl), -1);
    }

    public boolean isArnageReady() {
        return mArnageReady;
    }

    /**
     * Runs on the UI thread from the State handler, sending queued scripts in their original
     * order.
     */
    private void onArnageReady() {
        mArnageReady = true;

        for (String msg : mJSCallPending) {
            appView.sendJavascript(msg);
        }
        mJSCallPending.clear();
    }

    /**
     * Send a javascript code.
     * If the webview is not ready, it will keep it and sent it when the enabler is loaded.
     */
    public void sendJavascript(final String js) {
        // Once ready, the script is posted to the UI thread; before that it is only queued, with
        // no thread hop.
        if (mArnageReady) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    appView.sendJavascript(js);
                }
            });
        } else {
            mJSCallPending.add(js);
        }
    }

    protected final void onCustomMessage(String msgType, Object data) {
        // It doesnt make sense to receive custom message after an error.
        if (mLastError != null) {
            return;
        }

        // depending on the listener type, split between ad and state event listener
        // in State, 'init' event is called.

        String state = null;

        // The state is the text after the first '.', e.g. "State.arnageStarted" gives
        // "arnageStarted"; with no '.', indexOf returns -1, so the whole string, such as "State",
        // is kept.
        if (msgType.startsWith("State")) {
            state = msgType.substring(msgType.indexOf('.') + 1);

            final String fState = state;
            final JSONArray args = (JSONArray) data;

            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // The view is not valid anymore, ignore the event.
                    if (appView == null) {
                        return;
                    }

                    try {
                        onStateMessage(fState, args);
                    } catch (Throwable e) {
                        Log.e(TAG, "State update failed. ('" + fState + "')", e);
                    }

                    // flush all commands that were waiting for init
                    if ("arnageStarted".equals(fState)) {
                        onArnageReady();
                    }
                }
            });

        } else if (msgType.startsWith("Ad")) {
            final JSONArray args = (JSONArray) data;
            // The same rule as for State applies: "Ad.x" gives "x".
            String extractedMsgType = msgType.substring(msgType.indexOf('.') + 1);
            final String eventName = extractedMsgType;

            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // The view is not valid anymore, ignore the event.
                    if (appView == null) {
                        return;
                    }

                    try {
                        onAdMessage(eventName, args);
                    } catch (Throwable e) {
                        Log.e(TAG, "Ad event failed. ('" + eventName + "')", e);
                    }
                }
            });
        }

        // state stays null for Ad messages, so only a State message ending in "init" gets here;
        // the onStateMessage runnable was submitted first, so it runs before startArnage.
        if ("init".equals(state)) {
            // Set on the calling thread, so a later init call restarts rather than builds, even
            // before startArnage has run.
            mNativeReady = true;

            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // The view is not valid anymore, ignore the event.
                    if (appView == null) {
                        return;
                    }

                    try {
                        appView.startArnage(mType, mConfig);
                    } catch (Throwable e) {
                        Log.e(TAG, "startArnage failed.", e);
                    }
                }
            });
        }
    }

    public void loadUrl(String url) {
        if (appView != null) {
            appView.loadUrlNow(url);
        }
    }

    public void clearCache() {
        if (appView != null) {
            appView.clearCache(true);
        }
    }

    public void clearHistory() {
        if (appView != null) {
            appView.clearHistory();
        }
    }

    public void postMessage(String eventName, Object data) {
        if (appView != null) {
            appView.postMessage(eventName, data);
        }
    }

    public void sendJavascript(String js, JSResultCallback callback) {
        // The wrapped script evaluates js after a zero timeout and passes its result, as the only
        // string in an array, to NativeInterface.exec with this id; if js throws, catchError is
        // called instead and this script never answers.
        String id = String.format("%d", this.gJSCallbackId++);
        gJSCallbacks.put(id, callback);
        sendJavascript(String.format(
                "setTimeout(function() { try { var result = %s; NativeInterface.exec('Ad','%s','Callback','[\"'+result+'\"]'); } catch(err) { catchError(err); } },0)",
                js, id, id));
    }

    @Override
    public final Object onMessage(String id, Object data) {
        Log.v(TAG, String.format("onMessage(%s,%s)", id, data != null ? data.toString() : "null"));

        if ("onReceivedError".equals(id)) {
            JSONObject json = (JSONObject) data;
            try {
                onReceivedError(json.getInt("errorCode"), json.getString("description"), json.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id.startsWith("Callback.")) {
            // Strips the nine characters of "Callback.", so "Callback.3" gives the key "3".
            id = id.substring(9);
            if (!gJSCallbacks.containsKey(id)) {
                Log.w(TAG, "Unknown js callback. ('" + id + "')");
                return null;
            }

            // Callbacks are one-shot: once removed, a duplicate answer with the same id is logged
            // as unknown.
            JSResultCallback cb = gJSCallbacks.get(id);
            gJSCallbacks.remove(id);

            if (cb != null) {
                cb.onResult((JSONArray) data);
            } else {
                Log.w(TAG, "Unexpected js callback. ('" + id + "')");
            }

        } else {
            // Every other id, including "State…" and "Ad…" messages, goes to onCustomMessage.
            onCustomMessage(id, data);
        }

        return null;
    }

    /**
     * Returns true even when no web view was created.
     */
    public boolean onDestroy() {
        if (appView != null) {
            appView.destroy();
        }
        return true;
    }

    public boolean onBackPressed() {
        Log.i("ARNAGE-CORE", "onBackPressed is deprecated on arnage core");
        return true;
    }

    public boolean onNewIntent(Intent intent) {
        Log.i("ARNAGE-CORE", "onNewIntent is deprecated on arnage core");
        return true;
    }

    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
        Log.i("ARNAGE-CORE", "onActivityResult is deprecated on arnage core");
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i("ARNAGE-CORE", "onCreateOptionsMenu is deprecated on arnage core");
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i("ARNAGE-CORE", "onPrepareOptionsMenu is deprecated on arnage core");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("ARNAGE-CORE", "onOptionsItemSelected is deprecated on arnage core");
        return true;
    }
}
