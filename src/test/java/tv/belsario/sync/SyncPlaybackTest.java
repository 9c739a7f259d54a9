/*
 * Checks two sync channels against PubnubServer, which serves as both the relay and the TV. The
 * server starts once for the class and its origin is exposed as a system property until the class
 * ends. Each test builds a channel config from a Roku device through DeviceControllerFactory,
 * connects, and waits through status until the callback reports. It then publishes raw envelopes
 * as the TV would. Incoming messages are collected by receiver into received, and the test asserts
 * which ones got through: repeats with the same txid and messages bearing this device's own id are
 * expected to be dropped. Outgoing messages are checked by decoding what the server recorded for
 * the channel.
 */
package tv.belsario.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.pubnub.PubnubServer;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.config.api.FetchedConfigRule;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.controller.factory.DeviceControllerFactory;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.sync.message.codec.SyncCodecFactory;
import tv.belsario.sync.message.codec.SyncMessageCodecV1;
import tv.belsario.utils.BelsarioError;

/**
 * Playback kept in sync with a TV over PubNub: the served client jar talks to the loopback
 * PubNub stand-in, which also plays the TV app's side (what it publishes, what it was sent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncPlaybackTest {

    private static PubnubServer pubnub;
    @Rule public FetchedConfigRule sdk = new FetchedConfigRule();
    /**
     * Copy-on-write so the test thread can read the list while receiver callbacks append to it; a
     * new list is made for each test.
     */
    private final List<SyncMessage> received = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startPubnub() throws Exception {
        pubnub = new PubnubServer(0).start();
        System.setProperty("belsario.pubnub.origin", pubnub.origin());
    }

    @AfterClass
    public static void stopPubnub() {
        pubnub.stop();
        System.clearProperty("belsario.pubnub.origin");
    }

    /** Runs the main looper until the condition holds (a minute at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 6000 rounds of idle plus 10 ms sleep, about 60 s. Unlike a silent wait, it
        // asserts after the last try.
        for (int i = 0; i < 6000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Success stores TRUE, and failure or disconnection stores the error. A later disconnection
     * overwrites an earlier success, so tests check the value right after the first one arrives.
     */
    static IChannelProvider.IChannelStatusCallback status(final AtomicReference<Object> result) {
        return new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                result.set(true);
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                result.set(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                result.set(error);
            }
        };
    }

    private final SyncMessageEmitter.SyncMessageReceiver receiver = new SyncMessageEmitter.SyncMessageReceiver() {
        @Override
        public void onReceive(SyncMessage syncMessage) {
            received.add(syncMessage);
        }
    };

    /** A message as the TV app sends it. */
    static String fromTv(int txId, String body) {
        // For example, fromTv(3, B) gives {"h":{"sid":"tv-1","ssid":"tv-session","txid":3},"b":B};
        // every call uses the same sender and session, so only the txid tells messages apart.
        return "{\"h\":{\"sid\":\"tv-1\",\"ssid\":\"tv-session\",\"txid\":" + txId + "},\"b\":" + body + "}";
    }

    static List<String> names(List<String> messages) throws Exception {
        List<String> names = new ArrayList<>();
        for (String message : messages) {
            JSONObject json = new JSONObject(message);
            // Each raw string is decoded with whichever codec SyncCodecFactory picks for that
            // JSON; malformed JSON throws.
            names.add(SyncCodecFactory.getCodec(json).decode(json).getName());
        }
        return names;
    }

    @Test
    public void theFactoryChannelDropsEchoesAndRepeatsAndPublishesWhatItSends() throws Exception {
        Device tv = new Device("tv-2", "Bedroom", DeviceType.ROKU);
        tv.ipAddress = "tv-2.local";
        SyncChannelConfig channelConfig = DeviceControllerFactory.createController(tv).getSyncChannelConfig2();
        final String channelId = channelConfig.getChannelId();
        BaseChannel channel = SyncChannelFactory.create(channelConfig);
        channel.addReceiver(receiver);
        AtomicReference<Object> connected = new AtomicReference<>();
        channel.connect(status(connected));
        await(() -> connected.get() != null);
        assertEquals(Boolean.TRUE, connected.get());

        // Five envelopes are published: play, the same pause twice, that pause with this device's
        // id as sender, and seek. Only play, one pause and seek should arrive, so the count is 3.
        String pause = fromTv(2, "{\"ns\":\"video\",\"cmd\":\"pause\",\"type\":\"string\",\"val\":\"guid-7\"}");
        pubnub.publish(channelId, fromTv(1, "{\"ns\":\"video\",\"cmd\":\"play\",\"type\":\"string\",\"val\":\"guid-7\"}"));
        pubnub.publish(channelId, pause);
        pubnub.publish(channelId, pause);
        pubnub.publish(channelId, pause.replace("tv-1", IDUtils.getMyDeviceID()));
        pubnub.publish(channelId, fromTv(3, "{\"ns\":\"video\",\"cmd\":\"seek\",\"type\":\"int\",\"val\":42000}"));
        await(() -> received.size() >= 3);
        assertEquals(3, received.size());
        assertEquals("seek", received.get(2).getName());
        // The seek's int value comes out as the string parameter "42000".
        assertEquals("42000", received.get(2).getParam());

        SyncMessage resume = new SyncMessageCodecV1.CommandMessage("video", "resume", "string", "guid-7");
        resume.getHeader().senderId = IDUtils.getMyDeviceID();
        resume.getHeader().txId = "1";
        // The sent message is checked by decoding what the server recorded for the channel, not by
        // anything the channel reports.
        channel.send(resume, null);
        await(() -> names(pubnub.messages(channelId)).contains("resume"));
        channel.disconnect();
        // The stop is published after disconnect; once the leave request is seen, the count must
        // still be 3, so nothing is delivered after disconnecting.
        pubnub.publish(channelId, fromTv(4, "{\"ns\":\"video\",\"cmd\":\"stop\",\"type\":\"string\",\"val\":\"guid-7\"}"));
        await(() -> pubnub.requests.toString().contains(channelId + "/leave"));
        assertEquals(3, received.size());
    }

    @Test
    public void theSyncChannelTakesATvsFirstCommandOnceThoughItsCopyComesToo() throws Exception {
        Device tv = new Device("tv-3", "Den", DeviceType.ROKU);
        tv.ipAddress = "tv-3.local";
        SyncChannelConfig channelConfig = DeviceControllerFactory.createController(tv).getSyncChannelConfig2();
        SyncChannel channel = new SyncChannel();
        channel.addReceiver(receiver);
        AtomicReference<Object> connected = new AtomicReference<>();
        // This channel is constructed directly and connected with the config, the device name and
        // a false flag, rather than through SyncChannelFactory.
        channel.connect(channelConfig, "Den", false, status(connected));
        await(() -> connected.get() != null);
        assertEquals(Boolean.TRUE, connected.get());

        // the TV sends its first command (txid 0) and the same command again two seconds later
        String hello = fromTv(0, "{\"ns\":\"video\",\"cmd\":\"hello\",\"type\":\"int\",\"val\":\"tv-1\"}");
        pubnub.publish(channelConfig.getChannelId(), hello);
        pubnub.publish(channelConfig.getChannelId(), hello);
        pubnub.publish(channelConfig.getChannelId(), fromTv(1, "{\"ns\":\"video\",\"cmd\":\"status\",\"vstatus\":{\"guid\":\"guid-7\",\"st\":\"PLAYING\",\"pos\":1000}}"));
        // The status message is the last one published, so waiting for it means the repeated hello
        // has already been handled. Two messages, the first a HelloMessage, show the txid 0 copy
        // was dropped.
        await(() -> received.size() >= 2 && received.get(received.size() - 1) instanceof VideoStatusMessage);
        assertEquals(2, received.size());
        assertTrue(received.get(0) instanceof HelloMessage);
        channel.disconnect();
    }
}
