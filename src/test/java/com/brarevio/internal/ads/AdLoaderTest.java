/*
 * Checks how the ad loader handles VAST replies from a local AdServer on a free port. Each test
 * loads ads for a channel id that the server answers by path, then checks the returned ads and the
 * request paths the server logged. setUp points the VAST search URL at the server and sets the
 * wrapper depth to 2. tearDown stops the server so its port does not stay bound into the next
 * test. The last test also counts the attempts of a plain GeneralRequest against a port with no
 * listener.
 */
package com.brarevio.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarevio.internal.DefaultSPXContext;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.v3.SpotXAd;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.ads.AdServer;

/** VAST wrapper/inline and depth rules, content types and retries, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdLoaderTest {

    private AdServer server;
    private SPXContext ctx;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and server.url builds URLs on that port, so the
        // settings can only be written after the server exists.
        server = new AdServer(0);
        ctx = new DefaultSPXContext(RuntimeEnvironment.getApplication());
        ctx.getSettings().edit()
            .putString("spot_market_request.vast_search_url", server.url("/vast/2.0/"))
            .putInt("ad_loader.wrapper_depth", 2)
            .commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs one CountedAdLoader on the calling thread through call(), passing the channel id, an
     * empty JSONObject, 1 and the retry count, and keeps only the ads list of its result.
     */
    private List<SpotXAd> load(String channelId, int retry) {
        return new CountedAdLoader(ctx, channelId, new JSONObject(), 1, retry).call().ads;
    }

    @Test
    public void wrappersAreFollowedUpToTheDepthSettingAndMergeTheirTracking() {
        List<SpotXAd> ads = load("wrap2", 0);
        assertEquals(1, ads.size());
        SpotXAd ad = ads.get(0);
        assertEquals(server.url("/media/ad.mp4"), ad.mediaFile.url);
        // Impressions from the inline ad and from the wrapper end up in one list, so both URLs
        // must be present.
        assertTrue(ad.impressions.contains(server.url("/track/impression")));
        assertTrue(ad.impressions.contains(server.url("/track/wrapper-impression")));
        assertTrue(ad.trackingEvents.get("start").contains(server.url("/track/wrapper-start")));

        // one wrapper more than the depth allows: no ad, and the chain is not followed further
        server.requests.clear();
        assertTrue(load("wrap3", 0).isEmpty());
        // With depth 2, wrap3 and the two wrappers it leads to are fetched, and nothing after
        // wrap1 is requested, so exactly three paths are logged.
        assertEquals(Arrays.asList("/vast/2.0/wrap3", "/vast/2.0/wrap2", "/vast/2.0/wrap1"), server.requests);
    }

    @Test
    public void malformedVastUsesUpTheLoaderRetries() {
        assertTrue(load("malformed", 2).isEmpty());
        // A retry count of 2 gives one first request plus two retries, which is three requests in
        // all.
        assertEquals(3, server.requests.size());
    }

    @Test
    public void onlyXmlResponsesAreParsed() {
        // The search URL becomes the server root, so the channel id "ad.html" turns into the path
        // /ad.html and the reply is not XML.
        ctx.getSettings().edit().putString("spot_market_request.vast_search_url", server.url("/")).commit();
        assertTrue(load("ad.html", 0).isEmpty());
        assertEquals(Arrays.asList("/ad.html"), server.requests);
    }

    @Test
    public void networkErrorRetriesTheRequestThenGivesNoAd() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once leaves a port that was free a moment ago
        // and now has no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ctx.getSettings().edit().putInt("network_request.retry", 2).commit();
        final AtomicInteger attempts = new AtomicInteger();
        GeneralRequest request = new GeneralRequest(ctx, "http://localhost:" + port + "/settings") {
            @Override
            protected void onPrepare() {
                attempts.incrementAndGet();
            }
        };

        assertNull(request.call());
        // With network_request.retry set to 2, the test expects onPrepare to run twice, so the
        // setting counts every attempt, not only the extra ones.
        assertEquals(2, attempts.get());

        ctx.getSettings().edit().putString("spot_market_request.vast_search_url",
            "http://localhost:" + port + "/vast/2.0/").commit();
        // The ad loader pointed at the same dead port gives an empty list instead of throwing.
        assertTrue(load("inline", 0).isEmpty());
    }
}
