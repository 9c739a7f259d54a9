/*
 * Runs one long scenario against PubNub, metrics, config and TvServer instances started once for
 * the class and named to the SDK through system properties. Wi-Fi is reported, and the test waits
 * for a ROKU device with a controller, connects it and steps through the video client's commands.
 * The helpers read the PubNub server's stored messages for the device's channel, and await drives
 * the main looper until each step shows up there. Each command is therefore only sent once the
 * previous one has been seen.
 */
package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import co.cytero.videoapp.data.Session;
import stubs.backend.BackendRule;
import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import stubs.pubnub.PubnubServer;
import stubs.tv.TvServer;
import tv.belsario.api.BelsarioContext;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.video.VideoItem2;
import tv.belsario.video2.VideoSessionManager;

/**
 * Video session and volume: the app starts the SDK, which finds the Roku stand-in; connecting
 * to it opens a session whose video client drives playback over PubNub (the stand-in plays the TV
 * app's side), with the video and its stream URL from the app's adapter and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BelsarioSessionTest {

    @Rule public BackendRule backend = new BackendRule();

    private static PubnubServer pubnub;
    private static MetricsServer metrics;
    private static ConfigServer config;
    private static TvServer roku;

    @BeforeClass
    public static void startServers() throws Exception {
        pubnub = new PubnubServer(0).start();
        metrics = new MetricsServer(0).start();
        config = new ConfigServer(0, metrics.url()).start();
        roku = new TvServer("Living Room Roku").start();
        System.setProperty("belsario.pubnub.origin", pubnub.origin());
        System.setProperty("belsario.config.url", config.url());
        // Set before any test runs, so the SDK finds these servers from its first use.
        System.setProperty("belsario.ssdp.port", String.valueOf(roku.ssdpPort()));
    }

    @AfterClass
    public static void stopServers() {
        pubnub.stop();
        config.stop();
        metrics.stop();
        roku.stop();
        // Cleared so later test classes in the same process don't inherit these addresses.
        System.clearProperty("belsario.pubnub.origin");
        System.clearProperty("belsario.config.url");
        System.clearProperty("belsario.ssdp.port");
    }

    /** Runs the main looper, its clock going with the waits, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Runs at most 6000 rounds of 10 ms looper time plus 10 ms of real sleep, so about a
        // minute of real time at least. The sleep lets server threads answer between looper steps.
        for (int i = 0; i < 6000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Unlike a plain loop exit, this fails the test on timeout.
        assertTrue("timed out", condition.call());
    }

    private static Device roku() {
        for (Device device : DeviceCache.getInstance().getDevices()) {
            // A device counts only once its controller exists, since selecting and connecting
            // below go through it.
            if (device.getDeviceType() == DeviceType.ROKU && device.controller != null) {
                return device;
            }
        }
        return null;
    }

    /** The commands the phone sent on the channel, as (cmd, val) bodies. */
    private static List<JSONObject> commands(String channel) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (String message : pubnub.messages(channel)) {
            // Each message is a JSON envelope; only its "b" body, holding cmd and val, is kept and
            // the "h" header is dropped.
            bodies.add(new JSONObject(message).getJSONObject("b"));
        }
        return bodies;
    }

    private static String last(String channel) throws Exception {
        List<JSONObject> bodies = commands(channel);
        // Returns "" when nothing has been sent, so waits comparing against a command name keep
        // polling instead of throwing.
        return bodies.isEmpty() ? "" : bodies.get(bodies.size() - 1).getString("cmd");
    }

    @Test
    public void aSessionWithTheTvPlaysPausesSeeksAndStopsTheVideoAndFollowsItsStatus() throws Exception {
        // the play URL's [DEVICE_ID] macro is filled from the session's advertising id
        Session.getInstance().setGAID("00000000-0000-0000-0000-000000000000");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The Wi-Fi info is set both as the active network and by type, then broadcast as a
        // connectivity change, so code that asks either way or listens for the broadcast sees
        // Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        await(() -> roku() != null);
        // Drains main-looper work left over from discovery before the session checks start.
        shadowOf(Looper.getMainLooper()).idle();

        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        final List<Integer> states = new CopyOnWriteArrayList<>();
        // Keeps every state change in order, so the end of the test can check that NOT_CONNECTED
        // came right after CONNECTED.
        sessions.addSessionStateListener(states::add);
        assertEquals(SessionState.NOT_CONNECTED, sessions.getSessionState());
        Device tv = roku();
        DeviceConnectionManager.getInstance().selectDevice(tv);
        // Connecting launches the TV app, which the server's runningApp confirms below.
        DeviceConnectionManager.getInstance().connect(tv);
        await(sessions::isConnected);
        assertEquals(TvServer.APP_ID, roku.runningApp);
        BelsarioSession session = sessions.getCurrentSession();
        assertEquals(tv, session.getDevice());
        final String channel = tv.controller.getChannel().getChannelId();

        final List<VideoStatus> statuses = new CopyOnWriteArrayList<>();
        VideoClient videoClient = session.getVideoClient();
        videoClient.addVideoStatusListener(statuses::add);
        final AtomicReference<Object> fetched = new AtomicReference<>();
        // The callback stores either the video or a BelsarioError; the cast below assumes the
        // fetch succeeded.
        new VideoItem2().fetchVideo("v-001", callback(fetched));
        await(() -> fetched.get() != null);
        VideoSessionManager videos = VideoSessionManager.getInstance();
        // 5000 is the start position the play command must carry.
        videos.setRequestedVideo((VideoItem2) fetched.get(), 5000);
        final AtomicReference<Object> started = new AtomicReference<>();
        videos.start(callback(started));
        // start sends the play command; the wait ends once it is the last command on the channel.
        await(() -> "play".equals(last(channel)));
        assertEquals(Boolean.TRUE, started.get());
        JSONObject play = commands(channel).get(commands(channel).size() - 1).getJSONObject("val");
        assertEquals("v-001", play.getString("guid"));
        assertEquals("Morning Headlines", play.getString("title"));
        assertEquals(5000, play.getLong("pos"));
        // The URL is the failure message, so a mismatch shows what was sent.
        assertTrue(play.getString("url"), play.getString("url").startsWith("http"));

        // A PLAYING status at 6000 ms, published as if from the TV side.
        pubnub.publish(channel, "{\"h\":{\"sid\":\"tv-app\",\"ssid\":\"s\",\"txid\":1},\"b\":{\"ns\":\"video\",\"cmd\":\"status\",\"type\":\"object\","
                + "\"vstatus\":{\"guid\":\"v-001\",\"st\":\"PLAYING\",\"pos\":6000,\"dur\":300000}}}");
        await(() -> !statuses.isEmpty());
        assertEquals(VideoStatus.PLAYER_STATE_PLAYING, statuses.get(0).getPlayerState());
        assertEquals(6000, statuses.get(0).getStreamPosition());
        // The manager's position follows the reported status (6000), not the requested start
        // (5000).
        assertEquals(6000, videos.getCurrentPosition());

        videoClient.pause();
        await(() -> "pause".equals(last(channel)));
        videoClient.seek(30000);
        await(() -> "seek".equals(last(channel)));
        assertEquals(30000, commands(channel).get(commands(channel).size() - 1).getJSONObject("val").getLong("pos"));
        videoClient.play();
        // After a pause, play goes out as resume.
        await(() -> "resume".equals(last(channel)));
        videoClient.stop();
        await(() -> "stop".equals(last(channel)));
        // This test publishes no status after stop, yet a second, IDLE status arrives; after it
        // the manager has no current video.
        await(() -> statuses.size() == 2);
        assertEquals(VideoStatus.PLAYER_STATE_IDLE, statuses.get(1).getPlayerState());
        assertNull(videos.getCurrentVideo());

        // A Roku's volume can't be set from the phone: the volume client says so and keeps the full level.
        VolumeClient volume = session.getVolumeClient();
        assertFalse(volume.supportsVolumeControl());
        volume.setVolume(0.2f);
        assertEquals(1.0f, volume.getVolume(), 0f);

        sessions.disconnectSession();
        await(() -> !sessions.isConnected() && states.contains(SessionState.NOT_CONNECTED));
        assertNull(sessions.getCurrentSession());
        // The state recorded just before the first NOT_CONNECTED must be CONNECTED, so the session
        // went straight from connected to disconnected.
        assertEquals(SessionState.CONNECTED, (int) states.get(states.indexOf(SessionState.NOT_CONNECTED) - 1));
        // Disconnecting also leaves the PubNub channel, which shows as a leave request on the
        // server.
        await(() -> pubnub.requests.toString().contains(channel + "/leave"));
    }

    private static <T> ICommandCallback<T> callback(final AtomicReference<Object> result) {
        // Success and failure go into the same reference, so a wait for non-null ends on either
        // outcome and the caller tells them apart by type.
        return new ICommandCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onFailure(BelsarioError error) {
                result.set(error);
            }
        };
    }
}
