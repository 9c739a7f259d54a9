/*
 * Runs sync messages through the same layering a wrapped channel gets: a sender check (plain or
 * tester), then a duplicate check, then a send delay, over a loopback that encodes each message
 * with the V1 codec and feeds the decoded copy back into its own receive path. Messages that
 * survive every layer land in the test's received list, so the assertions see both what left the
 * loopback and what reached the receiver.
 */
package tv.belsario.sync.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.config.api.FetchedConfigRule;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.channel.extensions.DuplicateCheckExtension;
import tv.belsario.sync.channel.extensions.SendDelayExtension;
import tv.belsario.sync.channel.extensions.SenderCheckExtension;
import tv.belsario.sync.channel.extensions.SenderTesterCheckExtension;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.sync.message.codec.SyncCodecFactory;
import tv.belsario.sync.message.codec.SyncMessageCodecV1;
import tv.belsario.utils.ICommandCallback;

/**
 * Sync messages over a channel wrapped as SyncChannelFactory wraps it (sender check, duplicate
 * check, send delay), on a local channel that delivers what is sent, as encoded JSON, to itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncChannelTest {

    /** A channel on which every sent message comes back through the V1 codec; it keeps the JSON sent. */
    static class LoopbackChannel extends BaseChannel {
        /**
         * Keeps the encoded JSON of every message that reached the loopback, in send order, so
         * tests can count what got past the outer layers.
         */
        final List<JSONObject> sent = new ArrayList<>();

        LoopbackChannel() {
            super("loop");
        }

        @Override
        public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
            try {
                JSONObject json = SyncMessageCodecV1.getInstance().encode(message);
                sent.add(json);
                // The codec is picked from a fresh parse of the encoded text, but decode gets the
                // original JSON, so the test checks both codec lookup and decoding.
                onReceive(SyncCodecFactory.getCodec(new JSONObject(json.toString())).decode(json));
            } catch (Exception e) {
                // A codec failure becomes an AssertionError thrown inside send, so the test fails
                // there.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Builds a command in namespace video whose fourth argument comes back as the parameter
     * "42000", from the given sender in session s1; each test passes a distinct txId per message.
     */
    private static SyncMessage command(String sender, String txId, String name) {
        SyncMessage message = new SyncMessageCodecV1.CommandMessage("video", name, "cmd", "42000");
        message.getHeader().senderId = sender;
        message.getHeader().sessionId = "s1";
        message.getHeader().txId = txId;
        return message;
    }

    /**
     * JUnit makes a new test instance per test, so this list starts empty in each test.
     */
    private final List<SyncMessage> received = new ArrayList<>();

    @Rule public FetchedConfigRule sdk = new FetchedConfigRule();

    /**
     * The sender check sits innermost and the send delay outermost, and the receiver is added to
     * the outer layer, so received holds only messages that every layer passed.
     */
    private BaseChannel wrap(BaseChannel inner, boolean tester) {
        BaseChannel sender = tester ? new SenderTesterCheckExtension(inner) : new SenderCheckExtension(inner);
        BaseChannel outer = new SendDelayExtension(new DuplicateCheckExtension(sender));
        outer.addReceiver(new SyncMessageEmitter.SyncMessageReceiver() {
            @Override
            public void onReceive(SyncMessage syncMessage) {
                received.add(syncMessage);
            }
        });
        return outer;
    }

    @Test
    public void sendsAreSpacedBySendDelayInOrder() {
        LoopbackChannel loop = new LoopbackChannel();
        BaseChannel channel = wrap(loop, false);
        channel.send(command("tv-1", "1", "start"), null);
        channel.send(command("tv-1", "2", "pause"), null);
        channel.send(command("tv-1", "3", "resume"), null);
        // After 250 ms only two of the three sends have reached the loopback and the third arrives
        // by 450 ms, so the delay holds later sends back rather than dropping them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(2, loop.sent.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(3, loop.sent.size());
        // Delivery keeps send order: the third message received is the third one sent.
        assertEquals("resume", received.get(2).getName());
    }

    @Test
    public void theTesterCheckLetsOnlyTestRequestsThrough() {
        // With the tester check, of the two messages from "tester" only the one whose namespace is
        // "test" reaches the receiver.
        BaseChannel channel = wrap(new LoopbackChannel(), true);
        channel.send(command("tester", "1", "start"), null);
        SyncMessage request = command("tester", "2", "test_get_video_info");
        request.setNamespace("test");
        channel.send(request, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, received.size());
        assertEquals("test_get_video_info", received.get(0).getName());
        // The parameter survives the encode and decode through the loopback.
        assertEquals("42000", received.get(0).getParam());
    }

    @Test
    public void codecKeepsHelloAndVideoStatusAndRefusesNonMessages() throws Exception {
        HelloMessage hello = new HelloMessage();
        hello.videoInProgress = true;
        // A round trip through one codec instance must keep the subclass and its videoInProgress
        // flag.
        SyncMessage helloBack = SyncMessageCodecV1.getInstance().decode(SyncMessageCodecV1.getInstance().encode(hello));
        assertTrue(((HelloMessage) helloBack).isVideoInProgress());

        VideoStatusMessage status = new VideoStatusMessage();
        status.setGUID("guid-7");
        status.setVideoPosition(1234);
        status.setVideoDuration(60000);
        status.setIsLive(true);
        status.setStatus("ok");
        VideoStatusMessage back = (VideoStatusMessage) SyncMessageCodecV1.getInstance().decode(SyncMessageCodecV1.getInstance().encode(status));
        assertEquals("guid-7", back.getGUID());
        assertEquals(1234, back.getVideoPosition());
        assertEquals(60000, back.getVideoDuration());
        assertTrue(back.isLive());
        assertEquals("ok", back.getStatus());

        // JSON holding only a "b" object gets no codec, so getCodec returns null.
        assertEquals(null, SyncCodecFactory.getCodec(new JSONObject("{\"b\":{\"cmd\":\"start\"}}")));
    }
}
