/*
 * Hosts a script-driven ad in the web view from StickyView and turns the page's messages into
 * callbacks, with one listener per event kind. Ready and loaded listeners set after the event are
 * called at once, and an error listener set after an error receives the stored error. Stopping
 * asks the script to stop and waits for AdStopped, with a timer as fallback. onComplete then runs
 * the stored completion or error callback once on the UI thread and releases the view. Errors swap
 * the completion callback for the error callback and go through the same stop path.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbedex.arnage.common.IAdView;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.core.StickyView;
import com.valbedex.arnage.webview.BridgeManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class AdView extends StickyView implements IAdView {
    private static final String TAG = "ArnageCore.AdView";

    private ProgressView mProgressView;
    protected boolean keepRunning = true;
    private IAdView.OnCompleteListener mCompleteListener;
    private IAdView.OnErrorListener mErrorListener;
    private IAdView.OnMessageListener mMessageListener;
    private IAdView.OnReadyListener mReadyListener;
    private IAdView.OnLoadedListener mLoadedListener;

    // Used for vpaid
    private boolean isLinear = true;
    /**
     * The ad starts out linear and not expanded. Each AdLinearChange or AdExpandedChange message
     * flips the matching flag instead of reading a value, so a missed or repeated message leaves
     * it inverted.
     */
    private boolean isExpanded = false;

    /**
     * Callback run by onComplete on the UI thread. init sets it to call the complete listener, and
     * onError replaces it with one that calls the error listener.
     */
    private Runnable mOnComplete;
    /**
     * Non-null while a stop waits for the script. While it is set, further stopAd calls return
     * early.
     */
    private Timer mDisposeTimeout;
    /**
     * Makes onComplete act once per init. mLoaded is set by AdVastLoaded, and init resets both
     * flags.
     */
    private boolean mComplete = false;
    private boolean mLoaded = false;

    public AdView(Context context) {
        super(context, "vpaid");
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns the view containing the advert
     *
     * @return View
     */
    public View getView() {
        return this;
    }

    @Override
    public void setOnErrorListener(IAdView.OnErrorListener listener) {
        mErrorListener = listener;
        // Replays the last error, held in StickyView's mLastError and mErrorCode, to a listener
        // that arrives after the error.
        if (mLastError != null && mErrorListener != null) {
            mErrorListener.onError(mErrorCode, mLastError);
        }
    }

    @Override
    public void setOnReadyListener(IAdView.OnReadyListener listener) {
        // If ready already, the listener is called at once and not stored. Otherwise it replaces
        // any earlier one and is called on the "init" state message.
        if(isArnageReady()) {
            if(listener != null) {
                listener.onReady();
            }
        } else {
            mReadyListener = listener;
        }
    }

    @Override
    public void setOnCompleteListener(IAdView.OnCompleteListener listener) {
        mCompleteListener = listener;
    }

    @Override
    public void setOnMessageListener(IAdView.OnMessageListener listener) {
        mMessageListener = listener;
    }

    @Override
    public void setOnLoadedListener(IAdView.OnLoadedListener listener) {
        // Same pattern as ready: a late listener is called at once, and an early one is stored for
        // AdVastLoaded.
        if(mLoaded) {
            if(listener != null) {
                listener.onLoaded();
            }
        } else {
            mLoadedListener = listener;
        }
    }

    public void setOnErrorListenerProxy(Object listener) {
        // Each proxy setter wraps an arbitrary object in the listener interface through ProxyUtil,
        // then uses the normal setter.
        IAdView.OnErrorListener proxy = ProxyUtil.newInstance(listener, IAdView.OnErrorListener.class);
        setOnErrorListener(proxy);
    }

    public void setOnReadyListenerProxy(Object listener) {
        IAdView.OnReadyListener proxy = ProxyUtil.newInstance(listener, IAdView.OnReadyListener.class);
        setOnReadyListener(proxy);
    }

    public void setOnCompleteListenerProxy(Object listener) {
        IAdView.OnCompleteListener proxy = ProxyUtil.newInstance(listener, IAdView.OnCompleteListener.class);
        setOnCompleteListener(proxy);
    }

    public void setOnMessageListenerProxy(Object listener) {
        IAdView.OnMessageListener proxy = ProxyUtil.newInstance(listener, IAdView.OnMessageListener.class);
        setOnMessageListener(proxy);
    }

    public void setOnLoadedListenerProxy(Object listener) {
        IAdView.OnLoadedListener proxy = ProxyUtil.newInstance(listener, IAdView.OnLoadedListener.class);
        setOnLoadedListener(proxy);
    }

    /**
     * Handles ad messages received from JS.
     */
    @Override
    protected void onAdMessage(String event, JSONArray params) {
        Log.d(TAG, "onAdMessage : " + event);
        if (event.equals("AdError")) {
            String errorMessage;
            try {
                errorMessage = params.length() >= 1 ? params.getString(0) : "???";
            } catch (Exception e) {
                errorMessage = params.toString();
            }
            // AdError becomes a fatal error with code 0, using the first parameter, "???" if there
            // is none, or the whole array if reading it throws.
            setFatalError(errorMessage, 0);
        } else if (event.equals("AdVastLoaded")) {
            // The flag is set before the listener runs, so listeners set afterwards are called
            // immediately.
            mLoaded = true;
            if(mLoadedListener != null) {
                mLoadedListener.onLoaded();
            }
        } else if (event.equals("AdStopped")) {
            // AdStopped is the script's answer to stopAd. Completing here cancels the fallback
            // timer.
            onComplete();
        } else if (event.equals("AdLinearChange")) {
            isLinear = !isLinear;
        } else if (event.equals("AdExpandedChange")) {
            isExpanded = !isExpanded;
        }
        if(mMessageListener != null) {
            mMessageListener.onMessage(event, params);
        }
    }


    @Override
    public void onStateMessage (String msg, JSONArray args) throws Exception {
        if (msg.equals("performClick")) {
            performClick();
        } else if (msg.equals("init")) {
           // The "init" state message is the ready signal for a listener stored earlier.
           if(mReadyListener != null) {
                mReadyListener.onReady();
            }
        } else if (msg.equals("loading")) {
            if (mProgressView == null) {
                return;
            }
            removeView(mProgressView);
            mProgressView = null;
        } else if (msg.equals("visibility")) {
            boolean visible = args.getBoolean(0);
            if (visible) {
                appView.getView().setVisibility(View.VISIBLE);
            } else {
                appView.getView().setVisibility(View.INVISIBLE);
            }
        } else if (msg.equals("transparency")) {
            appView.setTransparency(args.getBoolean(0));
        }
    }

    @Override
    public void init(Activity activity, Bundle config) {
        // Resets the per-run flags so the view can be started again. This also discards any error
        // callback left from an earlier run.
        mComplete = false;
        mLoaded = false;

        mProgressView = new ProgressView(getContext());
        addView(mProgressView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mOnComplete = new Runnable() {
            @Override
            public void run() {
                if (mCompleteListener != null) {
                    mCompleteListener.onComplete();
                }
            }
        };
        
        super.init(activity, config);
    }

    @Override
    public synchronized void startAd() {
        sendJavascript("com.valbedex.mobile.ad.startAd();");
    }

    @Override
    public void stopAd() {
        // A stop does nothing once completed. Without a web view it completes at once, and while
        // already waiting it is ignored.
        if (mComplete) {
            return;
        }

        if (appView == null) {
            onComplete();
            return;
        }

        if (mDisposeTimeout != null) {
            return;
        }

        // Wait a certain period for onDispose provided by JavaScript
        mDisposeTimeout = new Timer();
        // The TimerTask runs on the timer's own thread after the config's disposeTimeout in ms
        // (5000 by default). onComplete then posts the real work to the UI thread.
        mDisposeTimeout.schedule(new TimerTask() {
            @Override
            public void run() {
                onComplete();
            }
        }, mConfig.getInt("disposeTimeout", 5000));

        // Notify JS that the ad is being disposed
        BridgeManager bridgeManager = appView.getBridgeManager();
        if (bridgeManager != null) {
            bridgeManager.postMessage("onDispose", null);
        }

        // A script that is not ready cannot answer with AdStopped, so completion happens at once
        // and onComplete cancels the timer just started.
        if (isArnageReady()) {
            sendJavascript("com.valbedex.mobile.ad.stopAd();");
        } else {
            onComplete();
        }
    }

    @Override
    public void pauseAd() {
        sendJavascript("com.valbedex.mobile.ad.pauseAd();");
    }

    @Override
    public void resumeAd() {
        sendJavascript("com.valbedex.mobile.ad.resumeAd();");
    }

    @Override
    public void skipAd() {
        sendJavascript("com.valbedex.mobile.ad.skipAd();");
    }

    @Override
    public void expandAd() {
        sendJavascript("com.valbedex.mobile.ad.expandAd();");
    }

    @Override
    public void collapseAd() {
        sendJavascript("com.valbedex.mobile.ad.collapseAd();");
    }

    @Override
    public boolean adLinear() {
        return isLinear;
    }

    @Override
    public boolean adExpanded() {
        return isExpanded;
    }

    @Override
    protected void onError(final String message, final int code) {
        // The error listener runs instead of the complete listener. If the ad is already complete,
        // stopAd returns early and neither listener is called.
        mOnComplete = new Runnable() {
            @Override
            public void run() {
                if (mErrorListener != null) {
                    mErrorListener.onError(code, message);
                }
            }
        };
        stopAd();
    }

    /**
     * Dispose this Arnage instance views.
     */
    protected void onComplete() {
        // The timer is cancelled before the mComplete check, so a late AdStopped or stopAd path
        // still clears a pending timeout.
        if (mDisposeTimeout != null) {
            mDisposeTimeout.cancel();
        }
        mDisposeTimeout = null;

        if (mComplete) {
            return;
        }
        mComplete = true;

        // The cast requires the context to be an Activity. With a null context, mComplete is still
        // set but neither the callback nor release runs.
        if (getContext() != null) {
            ((Activity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnComplete != null) {
                        mOnComplete.run();
                    }
                    release();
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when there was no web view; otherwise it starts the stop sequence and
        // returns false.
        boolean backReady = appView == null;
        stopAd();
        return backReady;
    }
}
