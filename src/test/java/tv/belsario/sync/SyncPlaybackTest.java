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

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.pubnub.PubnubServer;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.config.api.FetchedConfigRule;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.controller.factory.DeviceControllerFactory;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.sync.message.codec.SyncCodecFactory;
import tv.belsario.sync.message.codec.SyncMessageCodecV1;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoItem2;

/**
 * B9 playback kept in sync with a TV over PubNub: the served client jar talks to the loopback
 * PubNub stand-in, which also plays the TV app's side (what it publishes, what it was sent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncPlaybackTest {

    private static PubnubServer pubnub;
    @Rule public FetchedConfigRule sdk = new FetchedConfigRule();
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

    /** Runs the main looper until the condition holds (5 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    static Object connect(SyncDeviceController controller, SyncChannelConfig channelConfig) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        controller.connectFromSync2(channelConfig, false, status(result));
        await(() -> result.get() != null);
        return result.get();
    }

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
        return "{\"h\":{\"sid\":\"tv-1\",\"ssid\":\"tv-session\",\"txid\":" + txId + "},\"b\":" + body + "}";
    }

    static List<String> names(List<String> messages) throws Exception {
        List<String> names = new ArrayList<>();
        for (String message : messages) {
            JSONObject json = new JSONObject(message);
            names.add(SyncCodecFactory.getCodec(json).decode(json).getName());
        }
        return names;
    }

    @Test
    public void aConnectedTvGetsThePlaybackCommandsAndItsStatusComesBackOnce() throws Exception {
        Device tv = new Device("tv-1", "Living Room", DeviceType.ROKU);
        tv.ipAddress = InetAddress.getLoopbackAddress().getHostAddress();
        SyncDeviceController controller = DeviceControllerFactory.createController(tv);
        tv.controller = controller;
        SyncChannelConfig channelConfig = controller.getSyncChannelConfig2();
        String channelId = channelConfig.getChannelId();
        assertEquals(IDUtils.getChannelIDWithMD5Hash("standin", tv.getDeviceType().toString(), ConfigManager.getInstance().getExternalIPV4Address() + ":" + tv.ipAddress), channelId);
        assertEquals(Boolean.TRUE, connect(controller, channelConfig));
        controller.getChannel().addReceiver(receiver);

        VideoItem2 video = new VideoItem2();
        video.setGuid("guid-7");
        VideoStreamInfo stream = new VideoStreamInfo();
        stream.setVideoURL("http://cdn.example.com/guid-7.m3u8");
        video.setStreamInfo(stream);
        controller.startVideoAt(video, 5000);
        controller.pauseVideo(video);
        controller.resumeVideo(video);
        controller.seekVideo(video, 9000);
        await(() -> pubnub.messages(channelId).size() >= 4);
        List<String> sent = pubnub.messages(channelId);
        assertEquals("[play, pause, resume, seek]", names(sent).toString());
        JSONObject play = new JSONObject(sent.get(0));
        assertEquals(IDUtils.getMyDeviceID(), play.getJSONObject("h").getString("sid"));
        assertEquals("http://cdn.example.com/guid-7.m3u8", play.getJSONObject("b").getJSONObject("val").getString("url"));
        assertEquals(9000, new JSONObject(sent.get(3)).getJSONObject("b").getJSONObject("val").getLong("pos"));

        String playing = fromTv(1, "{\"ns\":\"video\",\"cmd\":\"status\",\"type\":\"object\",\"vstatus\":{\"guid\":\"guid-7\",\"st\":\"PLAYING\",\"pos\":9000,\"dur\":60000}}");
        pubnub.publish(channelId, playing);
        pubnub.publish(channelId, playing);
        pubnub.publish(channelId, fromTv(2, "{\"ns\":\"video\",\"cmd\":\"status\",\"type\":\"object\",\"vstatus\":{\"guid\":\"guid-7\",\"st\":\"PAUSED\",\"pos\":9500,\"dur\":60000}}"));
        await(() -> received.size() >= 2 && "PAUSED".equals(((VideoStatusMessage) received.get(received.size() - 1)).getVideoStatus()));
        assertEquals(2, received.size());
        assertEquals(9000, ((VideoStatusMessage) received.get(0)).getVideoPosition());
        assertEquals(60000, ((VideoStatusMessage) received.get(0)).getVideoDuration());

        controller.disconnectFromSync2();
        await(() -> pubnub.requests.toString().contains(channelId + "/leave"));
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

        String pause = fromTv(2, "{\"ns\":\"video\",\"cmd\":\"pause\",\"type\":\"string\",\"val\":\"guid-7\"}");
        pubnub.publish(channelId, fromTv(1, "{\"ns\":\"video\",\"cmd\":\"play\",\"type\":\"string\",\"val\":\"guid-7\"}"));
        pubnub.publish(channelId, pause);
        pubnub.publish(channelId, pause);
        pubnub.publish(channelId, pause.replace("tv-1", IDUtils.getMyDeviceID()));
        pubnub.publish(channelId, fromTv(3, "{\"ns\":\"video\",\"cmd\":\"seek\",\"type\":\"int\",\"val\":42000}"));
        await(() -> received.size() >= 3);
        assertEquals(3, received.size());
        assertEquals("seek", received.get(2).getName());
        assertEquals("42000", received.get(2).getParam());

        SyncMessage resume = new SyncMessageCodecV1.CommandMessage("video", "resume", "string", "guid-7");
        resume.getHeader().senderId = IDUtils.getMyDeviceID();
        resume.getHeader().txId = "1";
        channel.send(resume, null);
        await(() -> names(pubnub.messages(channelId)).contains("resume"));
        channel.disconnect();
        pubnub.publish(channelId, fromTv(4, "{\"ns\":\"video\",\"cmd\":\"stop\",\"type\":\"string\",\"val\":\"guid-7\"}"));
        await(() -> pubnub.requests.toString().contains(channelId + "/leave"));
        assertEquals(3, received.size());
    }
}
