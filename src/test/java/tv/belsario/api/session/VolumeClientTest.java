package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import tv.belsario.config.api.FetchedConfigRule;
import tv.belsario.controller.factory.DeviceControllerFactory;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.discovery.device.CastInstance;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.utils.BelsarioError;

/**
 * B10 volume of a Cast screen, set through the session's volume client and the controller the
 * factory builds (on the Cast stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VolumeClientTest {

    @Rule public FetchedConfigRule sdk = new FetchedConfigRule();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aCastScreensVolumeIsSetMutedAndReportedAndAPositiveLevelUnmutes() throws Exception {
        Device tv = new Device("cast-1", "Kitchen Chromecast", DeviceType.CHROMECAST);
        tv.addService(new CastInstance(new CastDevice("cast-1", "Kitchen Chromecast", "Chromecast", "1.0",
                InetAddress.getLoopbackAddress().getHostAddress(), 8009)));
        tv.controller = DeviceControllerFactory.createController(tv);
        final AtomicReference<Object> launched = new AtomicReference<>();
        tv.controller.launchAppWithData(new HashMap<String, String>(), false, new LaunchHandler.LaunchCallback() {
            @Override
            public void onProgress(int stage, String data, int percentComplete) {
            }

            @Override
            public void onLaunched() {
                launched.set(true);
            }

            @Override
            public void onError(BelsarioError error) {
                launched.set(error);
            }

            @Override
            public void onFailure(BelsarioError error) {
                launched.set(error);
            }
        });
        for (int i = 0; i < 500 && launched.get() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, launched.get());

        VolumeClient volume = new BelsarioSession(tv).getVolumeClient();
        final AtomicInteger changes = new AtomicInteger();
        volume.addVolumeChangedListener(changes::incrementAndGet);
        assertTrue(volume.supportsVolumeControl());
        volume.setVolume(0.4f);
        idle();
        assertEquals(0.4f, volume.getVolume(), 0.001f);
        assertTrue(changes.get() >= 1);

        volume.setMute(true);
        idle();
        assertTrue(volume.isMute());
        volume.setVolume(0.7f);
        idle();
        assertFalse(volume.isMute());
        assertEquals(0.7f, volume.getVolume(), 0.001f);
    }
}
