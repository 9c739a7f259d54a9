/*
 * Starts a local ad server for each test, has AdRequestExample.requestAd fetch the "inline" zone
 * under /vast/2.0/, and checks the parsed SpotXAdGroup. The ad's duration, media file, and
 * impression and start tracking URLs are all compared with this server's addresses, along with the
 * request path the server logged. The server is stopped after every test.
 */
package com.brarevio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.ads.AdServer;

/** The example asks the library for one ad from the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdRequestExampleTest {

    /**
     * JUnit makes a new test object per test method, so each test gets its own server on a fresh
     * port.
     */
    private final AdServer server = startServer();

    private static AdServer startServer() {
        try {
            // Port 0 lets the system pick a free port. The checked IOException is wrapped because
            // a field initialiser cannot throw it.
            return new AdServer(0);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loadsAnAdWithItsMediaFileAndTrackingUrls() {
        SpotXAdGroup group = AdRequestExample.requestAd(RuntimeEnvironment.getApplication(),
            server.url("/vast/2.0/"), "inline");

        assertEquals(1, group.ads.size());
        SpotXAd ad = group.ads.get(0);
        assertEquals(15.0, ad.duration, 0);
        assertEquals("video/mp4", ad.mediaFile.type);
        assertEquals(server.url("/media/ad.mp4"), ad.mediaFile.url);
        assertTrue(ad.impressions.contains(server.url("/track/impression")));
        assertTrue(ad.trackingEvents.get("start").contains(server.url("/track/start")));
        // The zone name is appended directly to the base path, giving the logged request path.
        assertTrue(server.requests.contains("/vast/2.0/inline"));
    }
}
