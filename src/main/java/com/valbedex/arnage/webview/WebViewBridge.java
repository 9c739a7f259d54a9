/*
 * Connects a WebView and native code in both directions. Page scripts reach this object as
 * NativeInterface, and their exec calls go to BridgeManager. Native-to-page JavaScript is queued
 * in NativeToJsMessageQueue instead of being loaded directly. onPause and onResume fire disappear
 * and appear events in the page through that same queue.
 */
package com.valbedex.arnage.webview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebViewBridge {
    public static final String TAG = "Arnage.WebViewBridge";

    private static final String JAVA_INTERFACE_NAME = "NativeInterface";

    String loadedUrl;
    protected WebView mWebView;
    private BridgeManager bridge;
    private NativeToJsMessageQueue nativeToJsMessageQueue;

    public WebViewBridge(WebView webViewWidget) {
        mWebView = webViewWidget;
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Registered under the same name the message queue is given, so both sides use one
        // interface name.
        mWebView.addJavascriptInterface(this, JAVA_INTERFACE_NAME);

        this.bridge = new BridgeManager(this);
        this.nativeToJsMessageQueue = new NativeToJsMessageQueue(mWebView, JAVA_INTERFACE_NAME);
    }

    public void loadUrlIntoView(String url) {
        Log.d(TAG, ">>> loadUrl(" + url + ")");

        // only blank pages and javascript urls are loaded
        if (url.equals("about:blank") || url.startsWith("javascript:")) {
            // Other URLs, such as an http address, are ignored with no error.
            mWebView.loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        this.loadUrlIntoView(url);
    }

    public void sendJavascript(String statement) {
        this.nativeToJsMessageQueue.addJavaScript(statement);
    }

    public void sendNativeResult(NativeResult action, String args) {
        this.nativeToJsMessageQueue.addNativeResult(action, args);
    }

    public View getView() {
        return mWebView;
    }

    public Context getContext() {
        return mWebView.getContext();
    }

    public BridgeManager getBridgeManager() {
        return this.bridge;
    }

    public Object postMessage(String id, Object data) {
        return this.bridge.postMessage(id, data);
    }

    public void onPause() {
        sendJavascript("document.fire(\"disappear\");");
    }

    public void onResume() {
        sendJavascript("document.fire(\"appear\");");
    }

    /**
     * The annotation makes exec callable from page scripts; WebView runs such calls on a
     * background thread, not the UI thread.
     */
    @JavascriptInterface
    public void exec(final String service, final String action, final String callbackId, final String arguments) {
        this.bridge.exec(service, action, callbackId, arguments);
    }

    // no reply by default
    public Object onMessage(String id, Object data) {
        return null;
    }

}
