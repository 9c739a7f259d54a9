package com.valbedex.arnage.webview.bridgeclient;

import com.valbedex.arnage.webview.BridgeManager;
import com.valbedex.arnage.webview.StickyWebView;

import org.json.JSONArray;

/**
 * Forwards the page's "State" and "Ad" calls to the view as messages named
 * "&lt;service&gt;.&lt;action&gt;" (for example "State.init"), or "Callback.&lt;action&gt;" for
 * a reply to a native script call.
 */
public class FowarderPlugin implements BridgeManager.Service {
    private final StickyWebView mWebView;

    public FowarderPlugin(StickyWebView webView) {
        mWebView = webView;
    }

    @Override
    public Object exec(String service, String action, String callbackId, JSONArray args) {
        // Callback id "Callback" with action "done" gives "Callback.done"; otherwise service
        // "State" with action "init" gives "State.init".
        String id = ("Callback".equals(callbackId) ? callbackId : service) + "." + action;
        mWebView.forwardAdMessage(id, args);
        // Returns no NativeResult, so the page gets no reply.
        return null;
    }
}
