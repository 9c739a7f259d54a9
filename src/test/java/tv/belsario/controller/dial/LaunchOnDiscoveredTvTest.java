/*
 * Each test configures TvServer instances (name, manufacturer, SSDP search targets, installed and
 * store apps). discover() then starts the metrics and config servers, names them and the TVs to
 * the SDK through system properties, fetches config again and runs DiscoveryManager until the
 * wanted DeviceType entries have controllers. The tests call the controller's pairing, install and
 * launch methods through launch() and await(), which turn callbacks into one result while driving
 * the main looper, and check the servers' recorded state and requests. tearDown stops discovery,
 * its worker thread and the servers, and clears the properties and the Cast and install
 * registrations, so the next test starts with none.
 */
package tv.belsario.controller.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.install.RemoteInstallService;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import stubs.tv.TvServer;
import stubs.tv.WebOsServer;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigManagerTest;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.discovery.manager.DiscoveryManager;
import tv.belsario.discovery.manager.WorkerThread;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Launch, pair and install, each on a TV the SDK's discovery finds on loopback (SSDP, Samsung
 * MSF, Cast media routes), through the controller the SDK's factory builds for it (the wrapped
 * launcher of the TV's kind). Roku launch: DiscoveryTest. LG NetCast pairing and install over UDAP:
 * UdapClientTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LaunchOnDiscoveredTvTest {

    /**
     * Appended to TV names so no test reuses a name an earlier test in the process gave a TV.
     */
    private static int run = 0;
    private MetricsServer metrics;
    private ConfigServer config;
    private TvServer tv;
    private TvServer samsung;

    @After
    public void tearDown() throws InterruptedException {
        DiscoveryManager.getInstance().onSdkInactive();
        // One discovery worker per test, as in an app (a restart leaves a running one going)
        WorkerThread.instance.requestStop();
        WorkerThread.instance.interrupt();
        // Waits at most a minute for the worker to end.
        WorkerThread.instance.join(60000);
        // Dropped so the next discover() loads config from its own config server.
        ConfigManager.removeInstance();
        tv.stop();
        if (samsung != null) {
            samsung.stop();
        }
        config.stop();
        metrics.stop();
        System.clearProperty("belsario.config.url");
        System.clearProperty("belsario.ssdp.port");
        System.clearProperty("belsario.msf.hosts");
        InstallDiscoveryController.clearStandInServices();
        // Removes the two routes the Cast test adds, by their device ids.
        MediaRouter.removeStandInRoute("cast-guest");
        MediaRouter.removeStandInRoute("cast-1");
    }

    /** Runs the main looper, its clock going {@code speed} times as fast as the real one, until done or a real minute. */
    private static void idleUntil(BooleanSupplier done, int speed) throws InterruptedException {
        // Each round sleeps 10 ms of real time, for at most 6000 rounds. There is no failure on
        // timeout; callers assert on what they got.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            // With speed 20, each round is 200 ms of looper time, so a looper minute passes in 300
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10L * speed));
            Thread.sleep(10);
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 1);
    }

    /**
     * The first device of that kind in the cache, whether or not its controller exists yet.
     */
    private static Device device(DeviceType type) {
        for (Device device : DeviceCache.getInstance().getDevices()) {
            if (device.getDeviceType() == type) {
                return device;
            }
        }
        return null;
    }

    /** Starts the SDK's discovery with the TV (set up by the caller) on loopback, and waits for the given kinds. */
    private void discover(DeviceType... kinds) throws Exception {
        metrics = new MetricsServer(0).start();
        config = new ConfigServer(0, metrics.url()).start();
        System.setProperty("belsario.config.url", config.url());
        // tv.start() runs here, after the config property is set, and its SSDP port is handed to
        // discovery.
        System.setProperty("belsario.ssdp.port", String.valueOf(tv.start().ssdpPort()));
        if (samsung != null) {
            // The second server is started only by tests that set one, and is given to discovery
            // as an MSF host.
            System.setProperty("belsario.msf.hosts", samsung.start().httpHost());
        }
        ConfigManager.removeInstance();
        // Dropping the instance and fetching again loads config from the server just started.
        ConfigManagerTest.fetch();
        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext.getInstance().setContextForTesting(app);
        DiscoveryManager discovery = DiscoveryManager.getInstance();
        discovery.init(app);
        // Discovery is taken through inactive, Wi-Fi active and then SDK active, in that order,
        // before the wait for devices.
        discovery.onSdkInactive();
        discovery.onWifiActive();
        discovery.onSdkActive();
        // Waits until every requested kind has a device with a controller.
        idleUntil(() -> {
            for (DeviceType kind : kinds) {
                if (device(kind) == null || device(kind).controller == null) {
                    return false;
                }
            }
            return true;
        });
        for (DeviceType kind : kinds) {
            // Asserted separately because idleUntil doesn't fail on timeout; the message lists
            // every device found.
            assertTrue(kind + " " + DeviceCache.getInstance().getAllDevices(), device(kind) != null && device(kind).controller != null);
        }
    }

    /** Launches the app through the TV's controller and waits for the outcome (true or the error). */
    /** Launches the app through the controller; true once launched, else the error it reported. */
    public static Object launch(SyncDeviceController controller) throws Exception {
        return launch(controller, false);
    }

    private static Object launch(SyncDeviceController controller, boolean joinOnly) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        // Sends empty launch data. With joinOnly set, the Cast test expects an error until the
        // receiver app runs.
        controller.launchAppWithData(new HashMap<String, String>(), joinOnly, new LaunchHandler.LaunchCallback() {
            @Override
            public void onProgress(int stage, String data, int percentComplete) {
            }

            @Override
            public void onLaunched() {
                // compareAndSet keeps only the first outcome, so a later callback can't replace
                // it; null comes back if none arrives within the wait.
                result.compareAndSet(null, true);
            }

            @Override
            public void onError(BelsarioError error) {
                result.compareAndSet(null, error);
            }

            @Override
            public void onFailure(BelsarioError error) {
                result.compareAndSet(null, error);
            }
        });
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    private static Object await(Consumer<ICommandCallback<Boolean>> call) throws Exception {
        return await(call, 1);
    }

    /**
     * The same single-result pattern for Boolean command callbacks; speed is passed to idleUntil
     * for polls timed on the looper clock.
     */
    private static Object await(Consumer<ICommandCallback<Boolean>> call, int speed) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                result.compareAndSet(null, value);
            }

            @Override
            public void onFailure(BelsarioError error) {
                result.compareAndSet(null, error);
            }
        });
        idleUntil(() -> result.get() != null, speed);
        return result.get();
    }

    @Test
    public void aWebOsTvIsPairedWithThePinItShowsThenLaunchesTheWebApp() throws Exception {
        tv = new TvServer("Den LG " + (++run));
        tv.manufacturer = "LG Electronics";
        // With the default targets cleared, the server advertises only the webOS second-screen
        // target, so it can only be found as LG_WEBOS.
        tv.searchTargets.clear();
        tv.searchTargets.add("urn:lge-com:service:webos-second-screen:1");
        tv.installed.add("standin.app");
        WebOsServer webOs = new WebOsServer(tv);
        webOs.start();
        try {
            discover(DeviceType.LG_WEBOS);
            SyncDeviceController controller = device(DeviceType.LG_WEBOS).controller;
            assertTrue(controller.isPairingSupported());

            assertEquals(false, await(controller::checkPairing));
            // Whichever of two fixed eight-digit strings differs from the PIN the server shows, so
            // this confirm must fail.
            assertEquals(false, await(cb -> controller.confirmPairing("00000000".equals(webOs.pin) ? "11111111" : "00000000", cb)));
            assertEquals(true, await(cb -> controller.confirmPairing(webOs.pin, cb)));

            assertEquals(true, launch(controller));
            assertEquals("standin.app", tv.runningApp);
            // The request log is the failure message; the launch must have sent a "WS button"
            // request.
            assertTrue(tv.requests.toString(), tv.requests.contains("WS button"));
        } finally {
            // In finally, so the webOS server stops even when an assertion fails.
            webOs.stop(1000);
        }
    }

    @Test
    public void anLgNetCastFoundAsAMediaRendererLaunchesTheAppOverDialOnItsFixedPort() throws Exception {
        // alsoOn makes the server answer on one more port as well, the one the test name calls
        // fixed.
        tv = new TvServer("Den NetCast " + (++run)).alsoOn(56789);
        tv.manufacturer = "LG Electronics";
        tv.modelDescription = "LG NetCast TV";
        tv.searchTargets.clear();
        // Only a MediaRenderer target, together with the manufacturer and model description, is
        // advertised, and discovery must type it LG_NETCAST.
        tv.searchTargets.add("urn:schemas-upnp-org:device:MediaRenderer:1");
        discover(DeviceType.LG_NETCAST);

        assertEquals(true, launch(device(DeviceType.LG_NETCAST).controller));
        assertEquals(TvServer.DIAL_NAME, tv.runningApp);
    }

    @Test
    public void aFireTvOverDialAndASamsungOverMsfLaunchTheAppAndTheFireTvInstallsItThroughWhisperPlay() throws Exception {
        tv = new TvServer("Basement Fire TV " + (++run));
        tv.manufacturer = "Amazon";
        // Dropping the roku:ecp target keeps this server from being found as a ROKU.
        tv.searchTargets.remove("roku:ecp");
        samsung = new TvServer("Bedroom Samsung " + run);
        tv.installed.remove(TvServer.DIAL_NAME);
        // The DIAL app starts out uninstalled but available in the store, so launching first
        // fails.
        tv.inStore.add(TvServer.DIAL_NAME);
        discover(DeviceType.FIRETV, DeviceType.SAMSUNGTV_TIZEN);

        assertEquals(true, launch(device(DeviceType.SAMSUNGTV_TIZEN).controller));
        assertEquals("webapplication", samsung.runningApp);

        final SyncDeviceController fireTv = device(DeviceType.FIRETV).controller;
        assertEquals(false, await(fireTv::isAppInstalled));
        assertTrue(launch(fireTv) instanceof BelsarioError);
        RemoteInstallService installer = new RemoteInstallService(device(DeviceType.FIRETV).name);
        // Another install service with a different name is registered first, so the controller has
        // to pick the one named after the device.
        InstallDiscoveryController.addStandInService(new RemoteInstallService("Another Fire TV"));
        InstallDiscoveryController.addStandInService(installer);
        assertEquals(true, await(fireTv::launchAppStore2));
        // Exactly one install, made on the matching service.
        assertEquals(Collections.singletonList("B00STANDIN"), installer.getInstalledAsins());
        // Marking the app installed on the server is what the poll then sees.
        tv.installed.add(TvServer.DIAL_NAME);
        assertEquals(true, await(fireTv::pollAppInstalled2));

        assertEquals(true, launch(fireTv));
        assertEquals(TvServer.DIAL_NAME, tv.runningApp);
    }

    private static void addCastRoute(CastDevice castDevice) {
        Bundle extras = new Bundle();
        castDevice.putInBundle(extras);
        // The route carries the CastDevice in its extras and the Cast category for the receiver
        // app id that is checked after launch.
        MediaRouter.addStandInRoute(new MediaRouter.RouteInfo(castDevice.getDeviceId(), castDevice.getFriendlyName(),
                Collections.singletonList(CastMediaControlIntent.categoryForCast("CC1AD845")), extras));
    }

    @Test
    public void aCastDeviceFoundAsAMediaRouteLaunchesTheReceiverAppWhichCanOnlyBeJoinedOnceItRuns() throws Exception {
        tv = new TvServer("Unused " + (++run));
        // With no search targets, nothing is found over SSDP, so the only devices come from media
        // routes.
        tv.searchTargets.clear();
        // A Cast device in guest mode reports 127.0.0.1, which the scanner leaves out; a real one its own
        // address (here another loopback one: the stand-in receiver is in-process, nothing connects to it).
        addCastRoute(new CastDevice("cast-guest", "Guest Chromecast", "Chromecast", "1.0", InetAddress.getLoopbackAddress().getHostAddress(), 8009));
        addCastRoute(new CastDevice("cast-1", "Kitchen Chromecast", "Chromecast", "1.0", "127.0.0.2", 8009));
        discover(DeviceType.CHROMECAST);
        // The guest-mode one is left out.
        assertEquals(DeviceCache.getInstance().getAllDevices().toString(), 1, DeviceCache.getInstance().getDeviceCount());
        assertEquals("Kitchen Chromecast", device(DeviceType.CHROMECAST).name);

        SyncDeviceController cast = device(DeviceType.CHROMECAST).controller;
        // A join-only launch before the receiver runs must give an error.
        assertTrue(launch(cast, true) instanceof BelsarioError);
        assertEquals(true, launch(cast));
        assertEquals("CC1AD845", GoogleCastFacade.getInstance().getRunningApplicationId());
        // Once the receiver runs, joining succeeds.
        assertEquals(true, launch(cast, true));
    }

    @Test
    public void aRokuInstallsTheAppFromItsChannelStore() throws Exception {
        tv = new TvServer("Living Room Roku " + (++run));
        // Found through ECP only, so its controller is the one built with the ECP service.
        tv.searchTargets.remove("urn:dial-multiscreen-org:service:dial:1");
        // The app is moved from installed to the store, so install is the path tested.
        tv.installed.remove(TvServer.APP_ID);
        tv.inStore.add(TvServer.APP_ID);
        discover(DeviceType.ROKU);
        SyncDeviceController roku = device(DeviceType.ROKU).controller;

        assertEquals(false, await(roku::isAppInstalled));
        assertEquals(true, await(roku::launchAppStore2));
        // Opening the store shows on the server as the running app "store:" plus the app id.
        assertEquals("store:" + TvServer.APP_ID, tv.runningApp);
        // Confirming the install adds the app to the server's installed list.
        assertEquals(true, await(roku::confirmAppInstall2));
        assertTrue(tv.installed.contains(TvServer.APP_ID));
        assertEquals(true, await(roku::pollAppInstalled2));
    }

    @Test
    public void aSonyTvIsPairedWithThePinItShowsThenLaunchesTheAppAfterTheRsvp() throws Exception {
        tv = new TvServer("Lounge Sony " + (++run));
        tv.manufacturer = "Sony";
        tv.searchTargets.clear();
        tv.searchTargets.add("urn:schemas-sony-com:service:ScalarWebAPI:1");
        discover(DeviceType.SONYTV_2014);
        SyncDeviceController sony = device(DeviceType.SONYTV_2014).controller;

        assertEquals(false, await(sony::checkPairing));
        // As with webOS, a four-digit PIN chosen so that it can't match.
        assertEquals(false, await(cb -> sony.confirmPairing("0000".equals(tv.pin) ? "1111" : "0000", cb)));
        assertEquals(true, await(cb -> sony.confirmPairing(tv.pin, cb)));

        assertEquals(true, launch(sony));
        assertEquals(TvServer.APP_ID, tv.runningApp);
        // A launch also sends a request ending in /rsvp to the config server.
        assertTrue(config.requests.toString(), config.requests.stream().anyMatch(path -> path.endsWith("/rsvp")));
    }

    @Test
    public void aSamsungSmartTvOpensItsAppStoreAndTheInstallPollGivesUpAfterAMinute() throws Exception {
        tv = new TvServer("Unused " + (++run));
        // The tv server is started but advertises nothing; the SAMSUNGTV_SMART device comes from
        // the samsung server as an MSF host.
        tv.searchTargets.clear();
        samsung = new TvServer("Kitchen Samsung " + run);
        samsung.model = "14_STANDIN";
        samsung.inStore.add("3201600000001");
        discover(DeviceType.SAMSUNGTV_SMART);
        SyncDeviceController smartTv = device(DeviceType.SAMSUNGTV_SMART).controller;

        assertEquals(false, await(smartTv::isAppInstalled));
        assertEquals(true, await(smartTv::launchAppStore2));
        assertEquals("store:3201600000001", samsung.runningApp);
        // Cleared so only the poll's own requests are counted.
        samsung.requests.clear();
        // Speed 20 lets the poll's minute of looper time pass in a few real seconds before it
        // reports EXCEEDED_TIMEOUT.
        Object gaveUp = await(smartTv::pollAppInstalled2, 20);
        assertEquals(BelsarioError.EXCEEDED_TIMEOUT, ((BelsarioError) gaveUp).getError());
        // 60 GETs for the app before giving up, which averages one per second of that minute.
        assertEquals(60, samsung.requests.stream().filter(r -> r.equals("GET /api/v2/applications/3201600000001")).count());

        samsung.installed.add("3201600000001");
        // Once the server lists the app, the same poll succeeds and the app launches.
        assertEquals(true, await(smartTv::pollAppInstalled2));
        assertEquals(true, launch(smartTv));
        assertEquals("3201600000001", samsung.runningApp);
    }
}
