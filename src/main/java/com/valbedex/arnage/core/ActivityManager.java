package com.valbedex.arnage.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valbedex.arnage.common.ObservableAction;
import com.valbedex.arnage.webview.StickyWebView;
import com.valbedex.arnage.webview.WebViewBridge;
import com.valbedex.arnage.webview.bridgeclient.ChildBrowser;
import com.valbedex.arnage.webview.bridgeclient.FowarderPlugin;
import com.valbedex.arnage.webview.bridgeclient.LoggerPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the containers (activities) for the ad network.
 */
public class ActivityManager {
    private static final String TAG = "ActivityManager";
    protected Activity mActivity;
    public ChildBrowser childBrowser;
    protected boolean mPreloadedWebViewInUse = false;
    /**
     * Source of view ids; each call to initStickyWebView takes the current value and advances it,
     * so views get 100, 101, 102 and so on.
     */
    protected int mWebviewId = 100;
    /**
     * Replaced by init and read when a view is initialised and when an intercepted request looks
     * up its "protocol" key, so parameters passed to init affect views created afterwards.
     */
    protected Bundle mParameters;

    /**
     * Constructor.
     *
     * @param activity (not NULL)
     */
    public ActivityManager(Activity activity) {
        // An empty Bundle keeps mParameters non-null; with it the "protocol" lookup yields null,
        // so intercepted requests fall back to https.
        this(activity, new Bundle());
    }

    /**
     * Constructor.
     *
     * @param activity   (not NULL)
     * @param parameters (not NULL)
     */
    public ActivityManager(Activity activity, Bundle parameters) {
        mActivity = activity;
        mParameters = parameters;
    }

    /**
     * Stores the new parameters and then calls the listener synchronously on the caller's thread,
     * so listener must not be null.
     */
    public void init(Bundle parameters, ObservableAction.Listener listener) {
        mParameters = parameters;
        // Actually nothing to do here... You need to load the WebView yourself.
        listener.onComplete();
    }

    /**
     * The clients and all bridge services are set up before stickyWebView.initWebView runs, so
     * they are already in place while that initialisation happens.
     */
    public void initStickyWebView(StickyWebView stickyWebView) throws Exception {
        final WebView view = stickyWebView.getView();
        // Post-increment: the view receives the current id and the counter moves on for the next
        // view.
        view.setId(mWebviewId++);
        // WebViewClient
        ChildBrowser childBrowser = new ChildBrowser(view.getContext());
        view.setWebViewClient(new StickyWebViewClient(childBrowser));

        // WebChromeClient
        view.setWebChromeClient(new StickyWebChromeClient());

        // WebViewBridge / Bridge manager
        final WebViewBridge webViewBridge = new WebViewBridge(view);
        webViewBridge.getBridgeManager().addService("ChildBrowser", childBrowser);

        LoggerPlugin logger = new LoggerPlugin();
        webViewBridge.getBridgeManager().addService("Logger", logger);

        // One forwarder instance is registered under two service names, so calls to either name
        // reach the same object.
        FowarderPlugin forwarderPlugin = new FowarderPlugin(stickyWebView);
        webViewBridge.getBridgeManager().addService("State", forwarderPlugin);
        webViewBridge.getBridgeManager().addService("Ad", forwarderPlugin);

        stickyWebView.initWebView(mActivity, mParameters);
    }

    /**
     * Case-insensitive substring test on a whole stack trace; a null trace counts as not matching.
     */
    private static boolean isSDKException(String trace) {
        if (trace == null)
            return false;

        if (trace.toLowerCase().indexOf("stickyads") != -1)
            return true;

        if (trace.toLowerCase().indexOf("html5video") != -1)
            return true;

        return false;
    }

    /**
     * Static, so the handler is installed once per process no matter how many managers create
     * views.
     */
    private static boolean sHandleUncaughtException = false;

    /**
     * A trace containing either marker is only logged, and the method returns without calling
     * defaultHandler. Any other throwable, or a failure while building the trace, goes on to the
     * previous default handler. If there was no previous handler, nothing more happens.
     */
    @SuppressLint("LongLogTag")
    private static void handleUncaughtException(
            Thread.UncaughtExceptionHandler defaultHandler,
            Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            String trace = writer.toString();

            if (isSDKException(trace)) {
                Log.w(TAG, "uncaught exception occurred", ex);
                return;
            }

        } catch (Throwable e) {
            Log.w(TAG, "handleUncaughtException failed.", e);
        }

        // fall back on default uncaught exception handler
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public StickyWebView createWebView() throws Exception {

        if (!sHandleUncaughtException) {
            sHandleUncaughtException = true;

            // The previous default is captured before it is replaced so the new handler can chain
            // to it.
            final Thread.UncaughtExceptionHandler defaultHandler =
                    Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {

                        public void uncaughtException(
                                Thread thread,
                                Throwable ex) {

                            handleUncaughtException(
                                    defaultHandler,
                                    thread,
                                    ex);
                        }
                    });

        }
        StickyWebView stickyWebView = new StickyWebView(mActivity);
        initStickyWebView(stickyWebView);
        return stickyWebView;
    }

    @Deprecated
    public void releaseWebView(StickyView view) {}

    protected static class StickyWebChromeClient extends WebChromeClient {
        /**
         * Supplies a 10x10 ARGB_8888 bitmap as the video poster instead of the WebView's default
         * one.
         */
        public Bitmap getDefaultVideoPoster() {
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            return bitmap;
        }
    }

    protected class StickyWebViewClient extends WebViewClient {
        protected ChildBrowser childBrowser = null;

        public StickyWebViewClient(ChildBrowser childBrowser) {
            this.childBrowser = childBrowser;
        }

        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                JSONObject options = new JSONObject("{\"navControl\":false}");
                if (childBrowser != null) {
                    childBrowser.showWebPage(request.getUrl().toString(), options);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return true;
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.v(TAG, "Cannot handle request: " + url);

            if(urlShouldBeHandledByWebView(url)) {
                return requestWithFixedProtocol(url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(21)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.v(TAG, "Cannot handle request: " + url);

            if(urlShouldBeHandledByWebView(url)) {
                return requestWithFixedProtocol(url);
            }
            return super.shouldInterceptRequest(view, request);
        }

        private boolean urlShouldBeHandledByWebView(String url) {
            return url.startsWith("file://") && !url.endsWith("arnage.js");
        }

        /**
         * Returns null on a non-200 status or on any exception; a null result makes the WebView
         * load the resource itself.
         */
        private WebResourceResponse requestWithFixedProtocol(String url) {

            HttpURLConnection urlConnection = null;
            WebResourceResponse response = null;

            try {
                if( url.startsWith("file://")) {
                    // Debug conf to tell us to use another protocol
                    String protocol = mParameters.getString("protocol");
                    if(protocol == null) {
                        protocol="https";
                    }
                    url = url.replaceFirst("file", protocol);
                }

                urlConnection = (HttpURLConnection) new URL(url).openConnection();

                InputStream in = urlConnection.getInputStream();
                int statusCode = urlConnection.getResponseCode();
                if (statusCode == 200) {
                    String contentType = urlConnection.getHeaderField("content-type");
                    if (contentType ==  null) {
                        contentType = "plain/Text";
                    }
                    String encoding = urlConnection.getHeaderField("content-encoding");
                    if (encoding == null) {
                        encoding = "utf-8";
                    }
                    response = new WebResourceResponse(
                            contentType,
                            encoding,
                            new ByteArrayInputStream(inputStreamToByteArray(in)));
                }

            } catch (Exception e) {
                Log.e(TAG, "Cannot handle request: " + url);
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        /**
         * Copies the stream in chunks of up to 1024 bytes until read returns -1; an empty stream
         * gives an empty array. The stream is left open.
         */
        public byte[] inputStreamToByteArray(InputStream in) throws IOException {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            for (;;) {
                int rd = in.read(buffer);

                if (rd == -1) {
                    break;
                }

                baos.write(buffer, 0, rd);
            }

            return baos.toByteArray();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A null URL, or one that neither contains the allowed host string nor equals
            // "about:blank", is reported through onReceivedError with code -1, and
            // super.onPageStarted is skipped in that case.
            if (url == null || !(url.contains("arnage.valbedex.com") || url.equals("about:blank"))) {
                // if invalid url reported to host
                onReceivedError(view, -1, "forbidden location", url);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }
    }
}
