/*
 * Bridges a script-driven ad to app listeners, sending calls to the script with sendJavascript and
 * receiving named messages back. onAdMessage records load results, so a loading listener set later
 * still gets them. It passes play and pause requests to the player listener, and sends every other
 * message to a matching on<Name> method of the component listener, or else to its onMessage.
 * onStateMessage handles view-level state: clicks, starting playback on init, script errors,
 * hiding the progress overlay, visibility and transparency. dispose asks the script to finish and
 * starts a timeout. onComplete cancels that timeout, then notifies and releases at most once.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valbedex.arnage.common.IAdComponent;
import com.valbedex.arnage.common.JSResultCallback;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.common.Util;
import com.valbedex.arnage.core.StickyView;
import com.valbedex.arnage.webview.BridgeManager;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public class AdComponent extends StickyView implements IAdComponent {

    private static final String TAG = "Arnage.AdComponentCore";

    private OnLoadingListener mOnLoadingListener;
    private OnRequestPlayerListener mOnRequestPlayerListener;
    private OnComponentListener mOnComponentListener;
    private ProgressView mProgressView;
    private boolean mLoaded;
    private boolean mComplete;
    private Object mLoadSucceededEvent;
    private Object mLoadFailedEvent;
    private Timer mDisposeTimeout;

    /**
     * Both constructors give the same result: the name "component" and a fully transparent ARGB
     * background.
     */
    public AdComponent(Context context, VideoView videoView) {

        super(context, "component");

        this.setBackgroundColor(0x00000000);
    }

    public AdComponent(Context context) {

        super(context, "component");

        this.setBackgroundColor(0x00000000);
    }

    @Override
    protected void onAdMessage(String name, JSONArray data) throws Exception {
        if (name.equals("loadSucceeded")) {
            mLoaded = true;
            mLoadSucceededEvent = data;
            if (mOnLoadingListener != null) {
                mOnLoadingListener.onLoadSucceeded(data);
            }
        } else if (name.equals("loadFailed")) {
            // mLoaded means a load outcome has arrived, whether success or failure;
            // setOnLoadingListener uses it to replay that outcome.
            mLoaded = true;
            mLoadFailedEvent = data;
            if (mOnLoadingListener != null) {
                mOnLoadingListener.onLoadFailed(data);
            }
        } else if (name.equals("requestPlay")) {
            if (mOnRequestPlayerListener != null) {
                mOnRequestPlayerListener.onRequestPlay(data);
            }
        } else if (name.equals("requestPause")) {
            if (mOnRequestPlayerListener != null) {
                mOnRequestPlayerListener.onRequestPause(data);
            }
        } else {
            // Without a component listener, other messages are dropped, including "adsComplete",
            // which then leaves mComplete unset.
            if (mOnComponentListener == null)
                return;

            // Setting this before dispatch lets onComplete and dispose treat the ad as finished
            // even if the listener throws; the component is released here, as onComplete does.
            if (name.equals("adsComplete")) {
                mComplete = true;
                release();
            }

            // dispatch to a matching "on<Name>" listener method if there is one
            String methodName = "on" + name.substring(0, 1).toUpperCase() + name.substring(1);
            Method method = null;
            try {
                // getMethod finds only public methods that take exactly one Object parameter. Any
                // lookup failure leaves method null, which falls through to onMessage.
                method = mOnComponentListener.getClass().getMethod(methodName, Object.class);
            } catch (Throwable e) {
            }

            if (method != null) {
                // Exceptions from the invoked method propagate out of onAdMessage, which is
                // declared to throw Exception.
                method.invoke(mOnComponentListener, data);
            } else {
                mOnComponentListener.onMessage(name, data);
            }
        }
    }

    @Override
    public void onStateMessage(String name, JSONArray data) throws Exception {
        if (name.equals("performClick")) {
            performClick();
        } else if (name.equals("init")) {
            // start play component
            sendJavascript("com.valbedex.mobile.component.playWithBody()");
        } else if (name.equals("error")) {
            String errorMsg;
            try {
                // The first element of the array is the message, so ["x is undefined"] yields
                // "Script error. ('x is undefined')" with code -2. An empty array gives "???".
                errorMsg = (data.length() >= 1) ? data.getString(0) : "???";
            } catch (Exception e) {
                errorMsg = data.toString();
            }
            setFatalError("Script error. ('" + errorMsg + "')", -2);
        } else if (name.equals("loading")) {
            if (mProgressView == null)
                return;
            // The first "loading" message removes the overlay added in init. Later ones return
            // early because the field is then null.
            removeView(mProgressView);
            mProgressView = null;
        } else if (name.equals("visibility")) {
            // A false value uses INVISIBLE, which hides the web view but keeps its layout space.
            if (data.getBoolean(0))
                appView.getView().setVisibility(VISIBLE);
            else
                appView.getView().setVisibility(INVISIBLE);
        } else if (name.equals("transparency")) {
            appView.setTransparency(data.getBoolean(0));
        }
    }

    @Override
    protected void onError(String detail, int errorCode) {
        // if ad component reach fatal error, report to the app
        if (this.mOnLoadingListener != null) {
            // The detail string is passed as the failure data, the same slot that gets the
            // script's array for "loadFailed".
            this.mOnLoadingListener.onLoadFailed(detail);
        }
    }

    @Override
    public void init(Activity activity, Bundle settings) {
        mLoaded = false;
        mComplete = false;
        // The overlay is added before super.init, so it covers the component until a "loading"
        // state message removes it.
        mProgressView = new ProgressView(getContext());
        this.addView(mProgressView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        super.init(activity, settings);
    }

    public void setOnComponentListenerProxy(Object listener) {
        this.setOnComponentListener(ProxyUtil.newInstance(listener, OnComponentListener.class));
    }

    @Override
    public void setOnComponentListener(OnComponentListener onComponentListener) {
        this.mOnComponentListener = onComponentListener;
    }

    public void setOnLoadingListenerProxy(Object listener) {
        this.setOnLoadingListener(ProxyUtil.newInstance(listener, OnLoadingListener.class));
    }

    @Override
    public void setOnLoadingListener(OnLoadingListener listener) {
        this.mOnLoadingListener = listener;
        // If an outcome arrived before a listener was set, it is replayed now, with failure taking
        // precedence. For example, a stored loadSucceeded array is handed straight to
        // onLoadSucceeded. With no outcome yet, a recorded mLastError is reported as a failure
        // instead.
        if (mLoaded) {
            if (this.mOnLoadingListener == null)
                return;

            if (mLoadFailedEvent != null)
                this.mOnLoadingListener.onLoadFailed(mLoadFailedEvent);
            else
                this.mOnLoadingListener.onLoadSucceeded(mLoadSucceededEvent);
        } else if (mLastError != null) {
            if (this.mOnLoadingListener != null) {
                this.mOnLoadingListener.onLoadFailed(mLastError);
            }
        }
    }

    public void setOnRequestPlayerListenerProxy(Object listener) {
        this.setOnRequestPlayerListener(ProxyUtil.newInstance(listener, OnRequestPlayerListener.class));
    }

    @Override
    public void setOnRequestPlayerListener(OnRequestPlayerListener listener) {
        this.mOnRequestPlayerListener = listener;
    }

    protected void onComplete() {

        // The timeout is cancelled on every call, even when already complete, so a pending timer
        // cannot fire again later.
        if (mDisposeTimeout != null)
            mDisposeTimeout.cancel();
        mDisposeTimeout = null;

        // This guard limits onAdsComplete and release to one call. If "adsComplete" already set
        // mComplete in onAdMessage, nothing more happens here.
        if (mComplete)
            return;

        mComplete = true;

        // notify the listener and release on the UI thread
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnComponentListener != null)
                    mOnComponentListener.onAdsComplete(null);
                release();
            }
        });
    }

    @Override
    public void dispose() {
        // Once complete, dispose does nothing.
        if (mComplete)
            return;

        // If webView is null just destroy
        if (appView == null) {
            onComplete();
            return;
        }

        // Leave the ad component no longer than a designated time to dispose.
        // If not complete even after the time run the onComplete
        if (mDisposeTimeout != null)
            return;

        // If the script does not report completion within disposeTimeout ms (5000 by default), the
        // timer thread calls onComplete.
        mDisposeTimeout = new Timer();
        mDisposeTimeout.schedule(new TimerTask() {
            @Override
            public void run() {
                onComplete();
            }
        }, mConfig.getInt("disposeTimeout", 5000));

        BridgeManager bridge = appView.getBridgeManager();
        if (bridge != null)
            bridge.postMessage("onDispose", null);

        // Dispose active ad component
        if (isArnageReady())
            sendJavascript("com.valbedex.mobile.component.dispose()");
        else
            onComplete();
    }

    public void onPlayerStartProxy(Object callback) {
        this.onPlayerStart(ProxyUtil.newInstance(callback, PreventDefaultCallback.class));
    }

    @Override
    public void onPlayerStart(PreventDefaultCallback callback) {
        this.onPlayerStateChanged("playerstart", null, callback);
    }

    public void onPlayerStateChangedProxy(String state, Bundle playerInfo, Object callback) {
        this.onPlayerStateChanged(state, playerInfo, ProxyUtil.newInstance(callback, PreventDefaultCallback.class));
    }

    @Override
    public void onPlayerStateChanged(String state) {
        this.onPlayerStateChanged(state, null, null);
    }

    @Override
    public void onPlayerStateChanged(String state, Bundle playerInfo) {
        this.onPlayerStateChanged(state, playerInfo, null);
    }

    @Override
    public void onPlayerStateChanged(String state, PreventDefaultCallback callback) {
        this.onPlayerStateChanged(state, null, callback);
    }

    @Override
    public void onPlayerStateChanged(final String state, Bundle playerInfo, final PreventDefaultCallback callback) {
        try {

            // For state "paused" with no player info, this builds
            // "com.valbedex.mobile.component.onPlayerStateChanged('paused',null)".
            String js = String.format("com.valbedex.mobile.component.onPlayerStateChanged('%s',%s)", state, (playerInfo != null ? Util.toJSON(playerInfo) : "null"));
            if (callback == null) {
                sendJavascript(js);
            } else {
                sendJavascript(js, new JSResultCallback() {
                    @Override
                    public void onResult(JSONArray result) {
                        // If the script's first result is not a boolean, preventDefault stays
                        // false. The callback is called either way.
                        boolean preventDefault = false;
                        try {
                            preventDefault = result.getBoolean(0);
                        } catch (JSONException e) {
                            Log.w(TAG, "Unexpected json data", e);
                        }

                        callback.onPreventDefault(preventDefault);
                    }
                });
            }
        } catch (Exception e) {
            Log.w(TAG, "Unexpected json data", e);
        }
    }

    @Override
    public void onAdContainerSizeChanged(int width, int height, String orientation) {
        // For example, 1280, 720 and "landscape" give
        // onAdContainerSizeChanged(1280,720,'landscape').
        sendJavascript(String.format("com.valbedex.mobile.component.onAdContainerSizeChanged(%d,%d,'%s')", width, height, orientation));
    }

    @Override
    public void onVolumeLevelChanged(float volume) {
        // Locale.US keeps the decimal point whatever the device locale, so the script gets one number.
        sendJavascript(String.format(Locale.US, "com.valbedex.mobile.component.onVolumeLevelChanged(%f)", volume));
    }

    @Override
    public void addCuePoint(Bundle data) {
        try {
            // The cue point bundle is converted to JSON and passed as an object literal.
            sendJavascript(String.format("com.valbedex.mobile.component.addCuePoint(%s)", Util.toJSON(data)));
        } catch (JSONException e) {
            Log.w(TAG, "Unexpected json data", e);
        }
    }

    @Override
    public void removeCuePoint(int id) {
        sendJavascript(String.format("com.valbedex.mobile.component.removeCuePoint(%d)", id));
    }

    @Override
    public boolean onBackPressed() {
        // Back is reported as handled only while the ad is not complete. dispose is called in both
        // cases, and the first press starts disposal.
        boolean eaten = !mComplete;
        dispose();

        return eaten;
    }
}
