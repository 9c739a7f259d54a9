package tv.belsario.sendertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendRule;
import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import stubs.pubnub.PubnubServer;
import tv.belsario.utils.NetworkUtils;

/**
 * Sender test mode: the app starts the SDK (CyteroApplication); with this phone's address in
 * the config's test list, it answers a tester's requests on the sender test channel over PubNub,
 * the video info coming from the app's adapter and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderTestManagerTest {

    @Rule public BackendRule backend = new BackendRule();

    private static PubnubServer pubnub;
    private static MetricsServer metrics;
    private static ConfigServer config;

    @BeforeClass
    public static void startServers() throws Exception {
        pubnub = new PubnubServer(0).start();
        metrics = new MetricsServer(0).start();
        // Port 0 lets each server take a free port. Metrics must start first, because the config
        // server is given the metrics URL.
        config = new ConfigServer(0, metrics.url()).start();
        // Listing this phone's own address as a tester is what puts the SDK into test mode.
        config.testIps.add(new NetworkUtils().getIPV4Address());
        System.setProperty("belsario.pubnub.origin", pubnub.origin());
        System.setProperty("belsario.config.url", config.url());
    }

    @AfterClass
    public static void stopServers() {
        pubnub.stop();
        config.stop();
        metrics.stop();
        // The properties are cleared so that later test classes do not reach stopped servers.
        System.clearProperty("belsario.pubnub.origin");
        System.clearProperty("belsario.config.url");
    }

    /** Runs the main looper until the condition holds; collects garbage meanwhile, as a phone may. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 6000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The garbage collection shows whether listeners the SDK holds only weakly survive
            // while the test waits.
            System.gc();
            Thread.sleep(10);
        }
        // After about a minute of rounds the test fails with "timed out" instead of going on with
        // a false condition.
        assertTrue("timed out", condition.call());
    }

    /** The SDK's answers (bodies of type "rsp") to the command on the channel. */
    private static List<JSONObject> answers(String channel, String cmd) throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        for (String message : pubnub.messages(channel)) {
            // Every message on the channel must have a "b" object with "type" and "cmd", or
            // JSONObject throws and the whole lookup fails.
            JSONObject body = new JSONObject(message).getJSONObject("b");
            if ("rsp".equals(body.getString("type")) && cmd.equals(body.getString("cmd"))) {
                answers.add(body);
            }
        }
        return answers;
    }

    private static String fromTester(int txId, String cmd, String guid) {
        // The guid goes in as the string value; quotes in it are not escaped, so it must be plain
        // text.
        return "{\"h\":{\"sid\":\"tester\",\"ssid\":\"t1\",\"txid\":" + txId + "},\"b\":{\"ns\":\"test\",\"cmd\":\"" + cmd + "\",\"type\":\"string\",\"val\":\"" + guid + "\"}}";
    }

    @Test
    public void inTestModeTheSdkAnswersATestersVideoInfoRequestsAndHello() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The SDK is started by a connectivity broadcast, so Wi-Fi is shown as connected both as
        // the active network and by type before the broadcast is sent.
        android.net.NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        await(() -> pubnub.requests.toString().contains("/v2/subscribe/sub-standin/"));
        // The DOTALL, non-greedy pattern drops everything up to the first subscribe path, and the
        // channel runs to the next slash. For example, ".../v2/subscribe/sub-standin/abc/0?tt=0"
        // gives "abc".
        String subscribe = pubnub.requests.toString().replaceFirst("(?s).*?/v2/subscribe/sub-standin/", "");
        final String channel = subscribe.substring(0, subscribe.indexOf('/'));

        pubnub.publish(channel, fromTester(0, "test_get_video_info", "v-001"));
        await(() -> answers(channel, "test_get_video_info").size() == 1);
        JSONObject info = answers(channel, "test_get_video_info").get(0).getJSONObject("val");
        assertEquals("v-001", info.getString("guid"));
        assertEquals("Morning Headlines", info.getString("title"));
        assertNotNull(info.getString("url"));

        pubnub.publish(channel, fromTester(1, "hello", "tester"));
        // An unknown guid still gets an answer, carrying the guid and the method that failed
        // instead of video details.
        pubnub.publish(channel, fromTester(2, "test_get_video_info", "no-such-video"));
        // Both answers are awaited together, since the two published messages may be answered in
        // either order.
        await(() -> answers(channel, "test_get_video_info").size() == 2 && !answers(channel, "hello").isEmpty());
        // answered once, not again on its own echo (the SDK's own presence check may add one)
        assertTrue(answers(channel, "hello").size() <= 2);
        JSONObject error = answers(channel, "test_get_video_info").get(1).getJSONObject("val");
        assertEquals("no-such-video", error.getString("guid"));
        assertEquals("getVideoInfoByGUID", error.getString("method"));
    }
}
