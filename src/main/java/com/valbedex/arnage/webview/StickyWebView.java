/*
 * Wraps a WebView for an ad page: it builds an inline HTML page that loads arnage.js, then starts
 * the script by queuing a startArnage JavaScript call. Call initWebView before startArnage,
 * because initWebView stores the activity that startArnage hands to LibManager and
 * hasHardwareAcceleration, and it fills the HTML that loadUrlNow serves for BASEURL. The chosen
 * rendering mode sets the transparency flag, which in turn switches the layer type and background
 * color together. Script ad messages can be passed on to one listener through forwardAdMessage.
 */
package com.valbedex.arnage.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valbedex.arnage.LibManager;
import com.valbedex.arnage.common.Util;

import org.json.JSONException;

public class StickyWebView extends WebViewBridge {
    /**
     * Starts false to match the black background set in the constructor; setTransparency compares
     * against it to skip changes that would do nothing.
     */
    private boolean mTransparency;

    private static final String TAG = "Arnage.StickyWebView";

    /**
     * Works as a marker: loadUrlNow serves the inline HTML when given this exact string, and it
     * also becomes that page's base URL.
     */
    public static final String BASEURL = "file://arnage.valbedex.com";

    /**
     * Stays unset until initWebView builds the page, so a BASEURL load depends on initWebView
     * having run.
     */
    private String _htmlData; // html content for android
    private Activity mActivity;
    private AdStateMessageListener mAdStateMessageListener;

    @SuppressWarnings("deprecation")
    public StickyWebView(Context context) {
        // The superclass constructor has already registered the JavaScript interface and created
        // the outgoing message queue on this new WebView.
        super(new WebView(context));
        WebSettings webSettings;

        Log.w(TAG, "creating StickyWebView with default preferences");

        mWebView.clearFormData();

        // configure webview settings
        webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);

        // Lets media start without a tap; on API levels below 17 the call does nothing.
        setMediaPlaybackRequiresUserGesture(false);

        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
        // Set directly rather than through setTransparency(false), which would return early
        // because the flag is already false; the layer type stays unchanged here.
        mTransparency = false; // default transparency
        mWebView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public WebView getView() {
        return mWebView;
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    @SuppressLint("NewApi")
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        // toggle mediaPlayBackRequireUserGesture
        WebSettings settings;

        // The setting only exists from API 17, so older devices skip it silently.
        if (Build.VERSION.SDK_INT >= 17) {
            settings = mWebView.getSettings();
            settings.setMediaPlaybackRequiresUserGesture(require);
        }
    }

    @SuppressLint("NewApi")
    public void setHardwareAcceleration(boolean enable) {
        // toggle hardware acceleration
        if (Build.VERSION.SDK_INT >= 11) {
            // true selects a hardware layer and false a software layer; below API 11 nothing
            // changes.
            mWebView.setLayerType(enable?View.LAYER_TYPE_HARDWARE:View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Transparency and layer type are tied: transparent means a software layer with a transparent
     * background, opaque means a hardware layer with a black background.
     */
    public void setTransparency(boolean transparent) {
        // toggle transparency
        if (mTransparency == transparent) {
            // unchanged
            return;
        }

        mTransparency = transparent;

        if (mTransparency) {
            // set transparent ad container
            Log.v(TAG, "enable transparency");
            setHardwareAcceleration(false);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            // set opaque ad container - black background with hardware acceleration
            Log.v(TAG, "disable transparency");
            setHardwareAcceleration(true);
            mWebView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Runs the checks in order and returns true at the first match: the model exclusion, the view
     * itself, the window flag, then the activity's manifest flag. For example, on API 16 with
     * Build.MODEL "GT-P5110" the pattern matches, since it allows exactly two characters after
     * GT-P51, so the result is false whatever the flags say.
     */
    @SuppressLint("NewApi")
    public boolean hasHardwareAcceleration(Activity activity) {
        // check if hardware acceleration is available on device or not

        if (Build.VERSION.SDK_INT < 17 && Build.MODEL.matches("^GT-P51..$")) {
            // samsung GT-P51xx models below API 17 are treated as not accelerated
            return false;
        }

        // Any Throwable here, such as a missing method, only logs and falls through to the window
        // and manifest checks.
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                if (mWebView.isHardwareAccelerated()) {
                    return true;
                }
            }
        }
        catch (Throwable e) {
            // not hardware accelerated
            Log.d(TAG, e.getMessage());
        }

        // hardware acceleration in window
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {
                return true;
            }
        }

        // hardware acceleration in activity
        try {
            PackageManager packageManager = activity.getPackageManager();
            // Reads this activity's own manifest entry; if the lookup fails it logs and the method
            // ends with false.
            ActivityInfo info = packageManager.getActivityInfo(activity.getComponentName(), 0);
            if ((info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0) {
                return true;
            }
        }
        catch (NameNotFoundException e) {
            Log.e("Chrome", "getActivityInfo(self) should not fail");
        }

        return false;
    }

    public boolean isTransparent() {
        return mTransparency;
    }

    /**
     * Copies options into a new bundle, so the caller's bundle is not changed by the keys added
     * below.
     */
    @SuppressLint("JavascriptInterface")
    public void startArnage(String adId, Bundle options) throws JSONException {
        int renderingMode; // 1: hardware accelerated, 0: software
        Bundle arnageOptions = new Bundle(options);
        Bundle adSettings = new Bundle();

        // Writes activityOwner explicitly, so the script always receives it, as false when the
        // caller left it out.
        arnageOptions.putBoolean("activityOwner", options.getBoolean("activityOwner", false));

        // set web view rendering mode and hardware acceleration onto the arnage module
        if (LibManager.getInstance(mActivity).isRenderingModeSupported("html5") &&
            options.getBoolean("hardwareAccelerated", hasHardwareAcceleration(mActivity))) {
            // Hardware mode needs both html5 support and the hardwareAccelerated option, which
            // falls back to the device check when absent. For example, with html5 supported, no
            // option and an accelerated window, the mode is 1. Because of the &&, the device check
            // runs only when html5 is supported.
            renderingMode = 1;
        }
        else {
            renderingMode = 0;
        }

        // Software mode gets a transparent container and hardware mode an opaque one, through
        // setTransparency's paired settings.
        if (renderingMode == 1) {
            // disable transparency on hardware accelerated webview
            setTransparency(false);
        }
        else {
            // enable transparency on software accelerated webview
            setTransparency(true);
        }

        // These values are passed as strings, even the boolean-like ones, while limitTracking
        // below is a real boolean.
        adSettings.putString("focus", "true");               // ad element has focus
        adSettings.putString("percentViewable", "100");      // 100% in view
        adSettings.putString("componentId", "arnage");
        adSettings.putString("supportsFlash", "false");
        adSettings.putString("supportsJavascript", "true");

        // component version
        adSettings.putString("componentVersion", LibManager.getInstance(mActivity).getVersion());

        // add optional device ID
        String deviceIfa = LibManager.getInstance(mActivity).getAdvertisingID();
        // limitTracking and deviceIfa are added only together, when an advertising ID exists.
        if (deviceIfa != null) {
            adSettings.putBoolean("limitTracking", LibManager.getInstance(mActivity).isTrackingLimited());
            adSettings.putString("deviceIfa", deviceIfa);
        }

        // Nests the ad settings under "parameters" inside the options object sent to the script.
        arnageOptions.putBundle("parameters", adSettings);

        // The statement is queued through the bridge rather than run at once. For example, adId
        // "a1" in hardware mode gives startArnage('a1',{...},true);
        sendJavascript(String.format("startArnage('%s',%s,%s);",
            adId, Util.toJSON(arnageOptions), renderingMode==1?"true":"false"));
    }
    
    /**
     * Stores the activity for later calls, builds the page around arnageOptions, and loads it;
     * debug mode adds trace settings for the script.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(Activity activity, Bundle options) throws Exception {
        mActivity = activity;
        LibManager manager = LibManager.getInstance(mActivity);

        // arnage.js options
        Bundle arnageOptions = new Bundle();

        if (options.getBoolean("debug", false)) {
            // add arnage.js debug options
            arnageOptions.putBoolean("debug", true);
            arnageOptions.putInt("trace/level", 5);
            arnageOptions.putString("trace/type", "console");
        }

        // Passes the API level so the script can see which Android version hosts it.
        arnageOptions.putInt("android/sdkInt", Build.VERSION.SDK_INT);

        // build the html page that loads arnage.js
        _htmlData =
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">" +
                        "<html>" +
                        "<head>" +
                        "<title>Sticky Arnage</title>" +
                        "<meta name='viewport' content='width=device-width, height=device-height, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'>" +
                        "<meta http-equiv='Content-Type' content='text/html;charset=utf-8' />" +
                        // add standard CSP
                        "<meta http-equiv='Content-Security-Policy' content=\"default-src * android-webview-video-poster:; style-src 'self' 'unsafe-inline'; img-src * data: blob: android-webview-video-poster:; script-src * 'unsafe-inline' 'unsafe-eval'\">" +
                        "<script type='text/javascript'>" +
                        String.format("var arnageOptions = %s;", Util.toJSON(arnageOptions)) +
                        ";</script>" +
                        "<style type='text/css'>body, html { background:transparent; padding : 0px; margin : 0px; width : 100%; height : 100%; overflow:hidden; } " +
                        "body div, body video { -webkit-transform: translate3d(0,0,0); } </style>" +
                        String.format("<script type='text/javascript' src='%s'></script>", manager.getAssetUri("arnage.js")) +
                        "</head>" +
                        "<body></body>" +
                        "</html>";

        // Goes through loadUrlNow so the inline HTML is rendered with BASEURL as its base.
        loadUrlNow(BASEURL);
    }

    /**
     * Any URL other than BASEURL is loaded directly, unlike WebViewBridge.loadUrl, which only
     * accepts blank and javascript: URLs.
     */
    public void loadUrlNow(String url) {
        // load url now via webview
        if (BASEURL.equals(url)) {
            mWebView.loadDataWithBaseURL(url, _htmlData, "text/html", "UTF-8", "");
        }
        else {
            mWebView.loadUrl(url);
        }
    }

    public void destroy() {
        // destroy WebView
        mWebView.destroy();
    }

    public void clearCache(boolean includeDiskFiles) {
        // clear cache
        mWebView.clearCache(includeDiskFiles);
    }

    public void clearHistory() {
        // clear history
        mWebView.clearHistory();
    }

    protected void loadConfiguration() {
        // nothing to load
    }

    @Override
    public Context getContext() {
        // context of the web view, if any
        if (mWebView != null) {
            return mWebView.getContext();
        }
        return null;
    }

    public interface AdStateMessageListener {
        // interface for intercepting ad messages
        Object onMessage(String id, Object data);
    }

    public void setAdStateMessageListener(AdStateMessageListener listener) {
        // set ad state message listener
        mAdStateMessageListener = listener;
    }

    /**
     * The listener's return value is discarded, and messages are dropped when no listener is set.
     */
    public void forwardAdMessage(String id, Object data) {
        // forward javascript ad state messages onto listener
        if (mAdStateMessageListener != null) {
            mAdStateMessageListener.onMessage(id, data);
        }
    }
}
