/*
 * Checks which requests the WebViewClient from ActivityManager.createWebView intercepts, and how.
 * A first WebView, built from an empty Bundle, is pointed at a bare loopback socket so the first
 * byte it sends can be inspected. A second is given the protocol setting "http" and exercised
 * against AdServer, whose request log shows which URLs actually reached it.
 */
package com.valbedex.arnage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ads.AdServer;

/**
 * The ad page's requests: file:// addresses are fetched over https, or the protocol the setting names, except
 * arnage.js; others are left to the WebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityManagerTest {

    private AdServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fileUrlsAreFetchedOverHttpsOrTheSetProtocolExceptArnageJs() throws Exception {
        server = new AdServer(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // with no protocol set the request opens with a TLS handshake (record type 22), not a plain GET
        WebView plain = new ActivityManager(activity, new Bundle()).createWebView().getView();
        // Backlog 1 on loopback. The accept task closes the listener after the first connection
        // and returns the first byte read.
        try (ServerSocket tls = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Future<Integer> firstByte = Executors.newSingleThreadExecutor().submit(() -> {
                try (Socket socket = tls.accept()) {
                    tls.close();
                    return socket.getInputStream().read();
                }
            });
            // The handshake cannot complete against a socket that never answers, so no response
            // comes back.
            assertNull(shadowOf(plain).getWebViewClient().shouldInterceptRequest(plain, "file://127.0.0.1:" + tls.getLocalPort() + "/ad.html"));
            assertEquals(22, (int) firstByte.get());
        }

        Bundle parameters = new Bundle();
        parameters.putString(StickyView.STICKY_EXTRA_PROTOCOL, "http");
        WebView view = new ActivityManager(activity, parameters).createWebView().getView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        WebResourceResponse page = client.shouldInterceptRequest(view, "file://" + server.host() + "/ad.html");
        assertEquals("text/html", page.getMimeType());
        assertEquals("<html><body><h1>Ad</h1><p>The advertiser's page.</p></body></html>",
            new Scanner(page.getData(), "UTF-8").useDelimiter("\\A").next());

        // arnage.js and URLs that are already http both return null, which leaves them to the
        // WebView. Only the ad.html fetch counts in the server log, so the count is 1.
        assertNull(client.shouldInterceptRequest(view, "file://" + server.host() + "/arnage.js"));
        assertNull(client.shouldInterceptRequest(view, server.url("/ad.html")));
        assertEquals(1, server.requests.size());
    }
}
