/*
 * Runs DiscoveryManager against two TvServer instances on loopback. One is found through SSDP as a
 * Roku and the other through the MSF host list as a Samsung Tizen TV, with config fetched from a
 * local ConfigServer. discover sets the system properties and fetches config. It then empties the
 * device cache by going SDK-inactive, switches Wi-Fi and the SDK to active, and waits until both
 * TVs are cached with the Roku's ECP service. The tests then check the cache contents and the
 * controllers, and launch the app over ECP. tearDown sets discovery inactive again, then stops the
 * servers and clears the properties.
 */
package tv.belsario.discovery.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import stubs.tv.TvServer;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigManagerTest;
import tv.belsario.controller.dial.LaunchOnDiscoveredTvTest;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.discovery.scanner.DeviceScanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscoveryTest {

    private MetricsServer metrics;
    private ConfigServer config;
    private TvServer roku;
    private TvServer samsung;

    @After
    public void tearDown() {
        DiscoveryManager.getInstance().onSdkInactive();
        ConfigManager.removeInstance();
        config.stop();
        metrics.stop();
        roku.stop();
        samsung.stop();
        System.clearProperty("belsario.config.url");
        System.clearProperty("belsario.ssdp.port");
        System.clearProperty("belsario.msf.hosts");
    }

    /**
     * True when any cached device has an ECP service.
     */
    private static boolean hasEcp() {
        for (Device device : DeviceCache.getInstance().getDevices()) {
            if (device.services.containsKey(ServiceType.ECP)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static, so the number keeps rising across tests in one run and each test's TV names differ
     * from the last test's.
     */
    private static int run = 0;
    /**
     * Counts DEVICE_CACHE_CHANGED broadcasts, and discover resets it to 0 first.
     */
    private final AtomicInteger cacheChanges = new AtomicInteger();

    /** Starts the SDK's discovery with the stand-in TVs on loopback and waits for both. */
    private void discover() throws Exception {
        metrics = new MetricsServer(0).start();
        config = new ConfigServer(0, metrics.url()).start();
        // The number is raised before use, so the first run names its TVs with 1, and the Samsung
        // shares the Roku's number.
        roku = new TvServer("Living Room Roku " + (++run)).start();
        samsung = new TvServer("Bedroom Samsung " + run).start();
        System.setProperty("belsario.config.url", config.url());
        // SSDP goes to the Roku server's port and MSF looks up the Samsung server's host, both
        // through system properties read by the SDK.
        System.setProperty("belsario.ssdp.port", String.valueOf(roku.ssdpPort()));
        System.setProperty("belsario.msf.hosts", samsung.httpHost());
        // A new ConfigManager fetches config from this test's config server before discovery
        // starts.
        ConfigManager.removeInstance();
        ConfigManagerTest.fetch();

        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext.getInstance().setContextForTesting(app);
        cacheChanges.set(0);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DiscoveryTest.this.cacheChanges.incrementAndGet();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        DiscoveryManager discovery = DiscoveryManager.getInstance();
        discovery.init(app);
        // Going inactive and waiting up to about a minute for an empty cache keeps devices from an
        // earlier test out of this test's counts. This loop only sleeps and does not idle the
        // looper.
        discovery.onSdkInactive();
        for (int i = 0; i < 6000 && !DeviceCache.getInstance().getAllDevices().isEmpty(); i++) {
            Thread.sleep(10);
        }
        discovery.onWifiActive();
        // Wi-Fi becoming active must switch the scanner to ACTIVE before the SDK itself is made
        // active.
        assertEquals(DeviceScanner.ScanMode.ACTIVE, DeviceScanner.currentMode);
        discovery.onSdkActive();
        // This loop can time out without failing, so the assertions that follow are what catch a
        // missing TV.
        for (int i = 0; i < 6000 && !(DeviceCache.getInstance().getDeviceCount() == 2 && hasEcp()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

    }

    /**
     * Returns the first cached device of the given type, or null if there is none.
     */
    private static Device deviceOfType(DeviceType type) {
        for (Device device : DeviceCache.getInstance().getDevices()) {
            if (device.getDeviceType() == type) {
                return device;
            }
        }
        return null;
    }

    @Test
    public void scanningFindsTheTvsThroughSsdpAndMsfIntoTheDeviceCache() throws Exception {
        discover();
        // On a wrong count, the message lists every device in the cache.
        assertEquals(DeviceCache.getInstance().getAllDevices().toString(), 2, DeviceCache.getInstance().getDeviceCount());
        for (Device device : DeviceCache.getInstance().getDevices()) {
            if (device.getDeviceType() == DeviceType.ROKU) {
                assertTrue(device.name.startsWith("Living Room Roku"));
                assertTrue(device.services.containsKey(ServiceType.ECP));
            } else {
                assertEquals(DeviceType.SAMSUNGTV_TIZEN, device.getDeviceType());
                assertTrue(device.name.startsWith("Bedroom Samsung"));
            }
        }
        // The Roku server must have logged an SSDP search for roku:ecp.
        assertTrue(roku.requests.contains("SSDP roku:ecp"));
        // At least one cache-change broadcast is expected for each TV found.
        assertTrue(cacheChanges.get() >= 2);
    }

    @Test
    public void eachFoundTvGetsAControllerAndTheRokuOneLaunchesTheAppOverEcp() throws Exception {
        discover();
        assertTrue(deviceOfType(DeviceType.SAMSUNGTV_TIZEN).controller != null);
        Device device = deviceOfType(DeviceType.ROKU);
        assertTrue(device.controller != null);

        LaunchOnDiscoveredTvTest.launch(device.controller);
        // After the launch through the Roku's controller, the server's running app must be
        // TvServer.APP_ID. The message shows every request the server logged.
        assertEquals(roku.requests.toString(), TvServer.APP_ID, roku.runningApp);
    }
}
