/*
 * Tests the remote config fetch of ConfigManager against loopback config and metrics servers, and
 * tests ConfigResponseParser on JSON written by hand. Other test classes also use the static fetch
 * and await helpers to get a fetched config before they run. tearDown calls
 * ConfigManager.removeInstance, so every test starts with a new singleton, and then stops both
 * servers.
 */
package tv.belsario.config.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import tv.belsario.config.controller.ConfigResponseParser;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigManagerTest {

    private MetricsServer metrics;
    private ConfigServer config;

    @Before
    public void setUp() throws Exception {
        metrics = new MetricsServer(0).start();
        config = new ConfigServer(0, metrics.url()).start();
        System.setProperty("belsario.config.url", config.url());
    }

    @After
    public void tearDown() {
        ConfigManager.removeInstance();
        config.stop();
        metrics.stop();
        System.clearProperty("belsario.config.url");
    }

    /** Runs the main looper until the callback has an answer. */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 6000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /**
     * Inits ConfigManager with app id "standin.2" and both flags false. The SDKMode on success or
     * the BelsarioError on failure goes into one reference, so the caller tells the outcome by its
     * type.
     */
    public static Object fetch() throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        ConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), "standin.2", false, false, new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode mode) {
                result.set(mode);
            }

            @Override
            public void onFailure(BelsarioError error) {
                result.set(error);
            }
        });
        return await(result);
    }

    @Test
    public void errorResponseLeavesSdkInactiveAndConfigUnavailable() throws Exception {
        config.errorStatus = 200;
        // With errorStatus set on the server, the fetch must end in onFailure and the SDK must
        // stay INACTIVE.
        assertTrue(fetch() instanceof BelsarioError);
        assertEquals(SDKMode.INACTIVE, ConfigManager.getInstance().getSdkMode());
        // Asking for channel config while inactive must throw ConfigDBException, and the empty
        // catch below counts as the pass.
        try {
            ConfigManager.getInstance().getChannelConfig();
            fail("config while inactive");
        } catch (ConfigDBException expected) {
        }
    }

    @Test
    public void parserRejectsConfigWithoutItemsOrChannelKeys() throws Exception {
        // noItems has an empty items array, and noKeys has one item whose channelKeys object is
        // empty. The parser must reject each one with a JSONException.
        String noItems = "{\"externalIpAddress\":\"1\",\"data\":{\"kind\":\"k\",\"updated\":\"u\",\"items\":[]}}";
        String noKeys = "{\"externalIpAddress\":\"1\",\"data\":{\"kind\":\"k\",\"updated\":\"u\",\"items\":[{"
                + "\"metricsParams\":{},\"channelKeys\":{},\"features\":{}}]}}";
        for (String json : new String[]{noItems, noKeys}) {
            try {
                new ConfigResponseParser().parse(json);
                fail("parsed " + json);
            } catch (JSONException expected) {
            }
        }
    }
}
