/*
 * Points the SDK at local servers through system properties. A config server names a metrics
 * server, and a UDP socket that never answers stands as the SSDP port. The only MSF host is a port
 * just closed, where nothing listens. With no TV to find, a deep link opened in RemoteActivity
 * goes to the app adapter to play on the phone: first on Wi-Fi once start-up is long past, then on
 * mobile data. tearDown stops the servers, closes the socket and clears the properties so later
 * tests do not inherit them.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.belsario.api.RemoteActivityTest.waitFor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import tv.belsario.device.cache.DeviceConnectionManager;

/**
 * Cold start and offline: a deep-linked video with no TV to go to plays on the phone. (Right after start,
 * ColdStartState waits for discovery instead; that window is wall-clock time, so it is not tested here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColdStartTest {

    private MetricsServer metrics;
    private ConfigServer config;
    private DatagramSocket silentNetwork;

    @After
    public void tearDown() {
        config.stop();
        metrics.stop();
        silentNetwork.close();
        System.clearProperty("belsario.config.url");
        System.clearProperty("belsario.ssdp.port");
        System.clearProperty("belsario.msf.hosts");
    }

    /**
     * Always reports a connected network, either Wi-Fi or mobile, so "offline" here means no Wi-Fi
     * rather than no network at all.
     */
    private static void wifi(Application app, boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED));
    }

    private ActivityController<RemoteActivity> openLink(Application app) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://watch.example/v-001")).setClass(app, RemoteActivity.class);
        return Robolectric.buildActivity(RemoteActivity.class, link).setup();
    }

    @Test
    public void aLinkWithNoTvFoundOrOfflinePlaysOnThePhone() throws Exception {
        metrics = new MetricsServer(0).start();
        config = new ConfigServer(0, metrics.url()).start();
        // Bound to loopback and never read, so discovery queries sent to its port get no reply.
        silentNetwork = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        int closedPort;
        // The socket closes when the block ends, leaving a port with no listener, so connections
        // to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("belsario.config.url", config.url());
        System.setProperty("belsario.ssdp.port", String.valueOf(silentNetwork.getLocalPort()));
        System.setProperty("belsario.msf.hosts", "127.0.0.1:" + closedPort);
        Application app = RuntimeEnvironment.getApplication();
        wifi(app, true);
        SmartPlayTest.App adapter = new SmartPlayTest.App();
        BelsarioContext.getInstance().init(app, "standin", adapter);
        // The test goes on only once init has made the SDK active, or after waitFor's 60-second
        // bound.
        waitFor(() -> BelsarioContext.getInstance().isActive());

        // no TV found, and not in the first seconds after start (when discovery may still find one): the phone
        BelsarioContext.getInstance().initTime = System.currentTimeMillis() - 60000;
        ActivityController<RemoteActivity> remote = openLink(app);
        waitFor(() -> adapter.playedOnPhone != null);
        // The adapter records the video id from the link's path and a start position of 0.
        assertEquals("v-001 at 0", adapter.playedOnPhone);
        assertTrue(remote.get().isFinishing());
        remote.pause().stop().destroy();

        // offline: the phone
        adapter.playedOnPhone = null;
        // Drops any connection before switching to mobile data, so the second link starts from the
        // disconnected state.
        DeviceConnectionManager.getInstance().disconnectNow();
        wifi(app, false);
        remote = openLink(app);
        waitFor(() -> adapter.playedOnPhone != null);
        assertEquals("v-001 at 0", adapter.playedOnPhone);
        assertTrue(remote.get().isFinishing());
        remote.pause().stop().destroy();
    }
}
