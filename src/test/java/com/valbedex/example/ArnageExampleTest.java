/*
 * Runs the example app's two entry points end to end under Robolectric. showAd and playVideoAd
 * each start an activity for result on a host activity, and the test builds that activity from the
 * recorded intent. It then plays the script's side by calling the WebViewBridge exposed as
 * "NativeInterface" with State and Ad events, idling the main looper after each batch. Outcomes
 * are read from the shadows: the evaluated JavaScript, the intercepted responses, the video state
 * and the activity's result.
 */
package com.valbedex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.VideoView;

import com.valbedex.arnage.AdActivity;
import com.valbedex.arnage.VideoActivity;
import com.valbedex.arnage.core.StickyView;
import com.valbedex.arnage.webview.WebViewBridge;

import java.io.File;
import java.net.URI;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import stubs.ads.AdServer;

/** The example shows a web-view ad from the ad server stand-in and plays a video ad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArnageExampleTest {

    /**
     * Both fields are created anew for each test, so every test gets its own server on a free port
     * and its own host activity.
     */
    private final AdServer server = startServer();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A field initializer cannot throw IOException here, so the server start is wrapped in an
     * unchecked exception.
     */
    private static AdServer startServer() {
        try {
            return new AdServer(0);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Depth-first search that returns the first view of the given type, starting with the view
     * itself, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The \A delimiter makes the whole stream a single token; an empty stream makes next() throw
     * NoSuchElementException.
     */
    private static String read(java.io.InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void showsTheWebViewAdThroughTheBridge() throws Exception {
        ArnageExample.showAd(host, server.host(), "inline");
        // the ad server stand-in speaks plain http, which the protocol setting names
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent.putExtra(StickyView.STICKY_EXTRA_PROTOCOL, "http");
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();

        // the page loads arnage.js, copied from the library's resources
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
        ShadowWebView page = shadowOf(webView);
        assertEquals("file://arnage.valbedex.com", page.getLastLoadDataWithBaseURL().baseUrl);
        // The regex replaces the whole page with the captured src of the arnage.js script tag; if
        // there is no such tag the data comes back unchanged and the URI below fails.
        String script = page.getLastLoadDataWithBaseURL().data.replaceAll("(?s).*src='(file://[^']*arnage\\.js)'.*", "$1");
        assertTrue(read(new File(new URI(script)).toURI().toURL().openStream()).contains("startArnage"));

        // arnage.js: ready -> the app starts it with the config
        WebViewBridge bridge = (WebViewBridge) page.getJavascriptInterface("NativeInterface");
        // After init and an idle, the app must answer with the startArnage call, whose
        // configuration names the ad server.
        bridge.exec("State", "init", null, "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript().startsWith("startArnage('vpaid',"));
        assertTrue(page.getLastEvaluatedJavascript().contains(server.host()));

        // arnage.js asks //<server>/vast/2.0/<zone>, which the app fetches from the ad server
        WebResourceResponse vast = page.getWebViewClient()
            .shouldInterceptRequest(webView, "file://" + server.host() + "/vast/2.0/inline");
        assertTrue(read(vast.getData()).contains(server.url("/media/ad.mp4")));

        // Only after both arnageStarted and AdVastLoaded does the app tell the page to start the
        // ad.
        bridge.exec("State", "arnageStarted", null, "[]");
        bridge.exec("Ad", "AdVastLoaded", null, "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.valbedex.mobile.ad.startAd();", page.getLastEvaluatedJavascript());

        // AdStopped closes the activity with RESULT_OK.
        bridge.exec("Ad", "AdStopped", null, "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anAdErrorEndsTheAdActivityWithItsReason() {
        // No protocol extra is added here because this test drives only bridge events and fetches
        // nothing.
        ArnageExample.showAd(host, server.host(), "malformed");
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        WebViewBridge bridge = (WebViewBridge) shadowOf(find(activity.getWindow().getDecorView(), WebView.class))
            .getJavascriptInterface("NativeInterface");

        bridge.exec("State", "init", null, "[]");
        // The first element of the JSON argument array becomes the "reason" extra of a
        // RESULT_CANCELED result.
        bridge.exec("Ad", "AdError", null, "[\"no ad\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("no ad", shadowOf(activity).getResultIntent().getStringExtra("reason"));
    }

    @Test
    public void playsTheVideoAdInVideoActivity() {
        ArnageExample.playVideoAd(host, server.url("/media/ad.mp4"));
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();

        VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
        assertEquals(server.url("/media/ad.mp4"), shadowOf(video).getVideoURIString());
        WebViewBridge bridge = (WebViewBridge) shadowOf(find(activity.getWindow().getDecorView(), WebView.class))
            .getJavascriptInterface("NativeInterface");
        // Playback starts only after init, arnageStarted and adsComplete have all been passed in,
        // followed by an idle.
        bridge.exec("State", "init", null, "[]");
        bridge.exec("State", "arnageStarted", null, "[]");
        bridge.exec("Ad", "adsComplete", null, "[\"PlayerAdsManager:VpaidEvent\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // Completing the video, even with a null player, finishes the activity with RESULT_OK.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
