package com.valbedex.arnage.webview;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Delivers statements to the page script, in order, on the WebView's UI thread.
 */
public class NativeToJsMessageQueue {
    private final WebView mWebView;
    private final String mInterfaceName;

    public NativeToJsMessageQueue(WebView webView, String interfaceName) {
        mWebView = webView;
        mInterfaceName = interfaceName;
    }

    public void addJavaScript(final String statement) {
        // post() runs each statement on the view's UI thread in the order added, whatever thread
        // calls this.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript needs API 19; its result is ignored.
                mWebView.evaluateJavascript(statement, null);
            }
        });
    }

    /**
     * Calls the page's result handler (window.&lt;interface name&gt;Result) with the result for a callback id.
     */
    public void addNativeResult(NativeResult result, String callbackId) {
        // Interface "Bridge", id "cb1", ok true and message "done" give: if (window.BridgeResult)
        // BridgeResult("cb1",true,"done"); quote() escapes the id and the message.
        addJavaScript(String.format("if (window.%1$sResult) %1$sResult(%2$s,%3$s,%4$s);", mInterfaceName,
                JSONObject.quote(callbackId), result.ok, JSONObject.quote(result.message)));
    }
}
