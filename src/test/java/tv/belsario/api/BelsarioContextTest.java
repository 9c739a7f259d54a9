/*
 * Runs a full SDK init through BelsarioContext on simulated Wi-Fi, with a ConfigServer and a
 * MetricsServer on loopback and the config URL passed through the belsario.config.url system
 * property. A local broadcast receiver and an SDK mode callback are registered before init, so the
 * first mode change reaches both. The test then runs the main looper until the callback reports
 * true and the metrics server has logged a hit. A second init with another app id must leave the
 * first app id in place. tearDown clears the property so later tests do not see it.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BelsarioContextTest {

    private MetricsServer metrics;
    private ConfigServer config;

    /** The app's adapter as far as init needs it: nothing is asked of it. */
    private static class Adapter implements ISmartPlayAdapter {
        @Override
        public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
        }

        @Override
        public void getMetadataFromVideo(Object appVideo, ICommandCallback<VideoMetadata> callback) {
        }

        @Override
        public void getStreamingInfoFromVideo(Object appVideo, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
        }

        @Override
        public void playOnLocalDevice(Context context, Object appVideo, long position, boolean autoPlay) {
        }
    }

    @After
    public void tearDown() {
        config.stop();
        metrics.stop();
        System.clearProperty("belsario.config.url");
    }

    @Test
    public void initOnWifiFetchesConfigMakesSdkActiveAndRefusesASecondInit() throws Exception {
        // The metrics server starts first because the ConfigServer is built with its URL.
        metrics = new MetricsServer(0).start();
        config = new ConfigServer(0, metrics.url()).start();
        System.setProperty("belsario.config.url", config.url());
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, with subtype 0 and marked as available.
        android.net.NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
        // Both the active network and the entry for the Wi-Fi type are set, so a lookup by either
        // route finds the connected network.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

        final AtomicInteger broadcasts = new AtomicInteger();
        // Registered before init, so broadcasts sent during the first mode change are counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));
        final AtomicReference<Object> mode = new AtomicReference<>();
        // Success stores a Boolean and failure stores a BelsarioError in the same reference, so
        // the wait loop and the assertion can tell the two apart.
        BelsarioContext.getInstance().addSdkModeCallback(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                mode.set(enabled);
            }

            @Override
            public void onFailure(BelsarioError error) {
                mode.set(error);
            }
        });

        BelsarioContext.getInstance().init(app, "standin", new Adapter());
        // Changing shadow state sends no broadcast by itself, so the connectivity change is
        // broadcast by hand.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // At most 6000 rounds of idling the main looper and sleeping 10 ms, roughly a minute. It
        // ends early once the mode is TRUE and at least one metrics hit has arrived.
        for (int i = 0; i < 6000 && (!Boolean.TRUE.equals(mode.get()) || metrics.hits.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(Boolean.TRUE, mode.get());
        assertTrue(BelsarioContext.getInstance().isActive());
        assertEquals(SDKMode.ACTIVE, ConfigManager.getInstance().getSdkMode());
        assertTrue(broadcasts.get() >= 1);
        // The config request path carries the app id given to init and a seed query parameter.
        assertTrue(config.requests.get(0).startsWith("/apps/standin/remote/android?seed="));
        assertTrue(metrics.hits.toString(), metrics.hits.toString().contains("DEVICE_DISCOVERY_STARTED"));

        BelsarioContext.getInstance().init(app, "other", new Adapter());
        // The second init with "other" must change nothing, so the stored app id stays "standin".
        assertEquals("standin", ConfigManager.getInstance().getAppID());
    }
}
