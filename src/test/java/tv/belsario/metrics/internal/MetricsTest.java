/*
 * Checks that BelsarioMetrics routes events to the destinations in the fetched config, and checks
 * the event filter of MetricsRouter. setUp starts a MetricsServer and a ConfigServer built with
 * its URL, then fetches config, so metrics hits land on the local server under /belsario and
 * /mixpanel. tearDown drops the ConfigManager singleton and stops both servers.
 */
package tv.belsario.metrics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigManagerTest;
import tv.belsario.metrics.BelsarioMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetricsTest {

    private MetricsServer metrics;
    private ConfigServer config;

    @Before
    public void setUp() throws Exception {
        metrics = new MetricsServer(0).start();
        config = new ConfigServer(0, metrics.url()).start();
        System.setProperty("belsario.config.url", config.url());
        ConfigManagerTest.fetch();
    }

    @After
    public void tearDown() {
        ConfigManager.removeInstance();
        config.stop();
        metrics.stop();
        System.clearProperty("belsario.config.url");
    }

    /**
     * Logs the event with an empty MetricsProperties.
     */
    private void send(BelsarioMetrics metrics, MetricsEvent event) {
        metrics.log(event, new MetricsProperties());
    }

    /**
     * Polls up to 6000 times, idling the main looper and sleeping 10 ms each time, until at least
     * count hits have arrived.
     */
    private void awaitHits(int count) throws InterruptedException {
        for (int i = 0; i < 6000 && metrics.hits.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void senderEventsGoAsBase64JsonToEachDestinationItsFilterLets() throws Exception {
        BelsarioMetrics sender = new BelsarioMetrics(RuntimeEnvironment.getApplication(), ConfigManager.getInstance(),
                new JSONObject().put("plan", "free"), true);
        send(sender, MetricsEvent.NEW_TV_VIEW);
        send(sender, MetricsEvent.DEVICE_SELECTED);
        awaitHits(3);
        // The extra 100 ms gives any unexpected fourth hit time to arrive, so the exact count
        // below can catch it.
        Thread.sleep(100);

        // Two events give three hits: both go to /belsario, and only DEVICE_SELECTED also goes to
        // /mixpanel.
        assertEquals(metrics.hits.toString(), 3, metrics.hits.size());
        int mixpanel = 0;
        for (MetricsServer.Hit hit : metrics.hits) {
            JSONObject json = new JSONObject(hit.json);
            assertEquals("standin", json.getJSONObject("properties").getString("APP_ID"));
            assertEquals("free", json.getJSONObject("properties").getString("CUSTOM_PLAN"));
            if (hit.path.equals("/mixpanel")) {
                mixpanel++;
                assertEquals("DEVICE_SELECTED", json.getString("event"));
                // Only the /mixpanel hit must carry the "standin-token" token property.
                assertEquals("standin-token", json.getJSONObject("properties").getString("token"));
            } else {
                assertEquals("/belsario", hit.path);
            }
        }
        assertEquals(1, mixpanel);
    }

    @Test
    public void invalidEventFilterLetsEverythingThrough() {
        // An invalid event filter, here "([", must let the event be logged rather than block it.
        assertTrue(new MetricsRouter(ConfigManager.getInstance()).shouldLog(MetricsEvent.NEW_TV_VIEW, "(["));
    }
}
