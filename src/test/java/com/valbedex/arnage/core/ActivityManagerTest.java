package com.valbedex.arnage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ads.AdServer;

/** The ad page's requests: file:// addresses are fetched over http, except arnage.js; others are left to the WebView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityManagerTest {

    private AdServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fileUrlsAreFetchedOverHttpExceptArnageJs() throws Exception {
        // The server is created inside the test, so stop() only works once this line has run.
        server = new AdServer(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = new ActivityManager(activity, new Bundle()).createWebView().getView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        WebResourceResponse page = client.shouldInterceptRequest(view, "file://" + server.host() + "/ad.html");
        assertEquals("text/html", page.getMimeType());
        assertEquals("<html><body><h1>Ad</h1><p>The advertiser's page.</p></body></html>",
            new Scanner(page.getData(), "UTF-8").useDelimiter("\\A").next());

        // Null leaves the request to the WebView itself.
        assertNull(client.shouldInterceptRequest(view, "file://" + server.host() + "/arnage.js"));
        assertNull(client.shouldInterceptRequest(view, server.url("/ad.html")));
        // Only the intercepted ad.html reached the server.
        assertEquals(1, server.requests.size());
    }
}
