/*
 * Builds a CHROMECAST device by hand from a CastDevice on loopback instead of through discovery.
 * The factory creates its controller, and the app is launched through
 * LaunchOnDiscoveredTvTest.launch, which drives the looper until the launch reports. The device is
 * then wrapped in a new BelsarioSession and its volume client is exercised. Each change is applied
 * on the main looper, which idle() advances by 100 ms before the result is read.
 */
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
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.config.api.FetchedConfigRule;
import tv.belsario.controller.dial.LaunchOnDiscoveredTvTest;
import tv.belsario.controller.factory.DeviceControllerFactory;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.CastInstance;
import tv.belsario.discovery.device.model.DeviceType;

/**
 * Volume of a Cast screen, set through the session's volume client and the controller the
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
        // The volume client is only used once the launch has succeeded.
        assertEquals(Boolean.TRUE, LaunchOnDiscoveredTvTest.launch(tv.controller));

        VolumeClient volume = new BelsarioSession(tv).getVolumeClient();
        final AtomicInteger changes = new AtomicInteger();
        // Counts change notifications; setting the level must produce at least one.
        volume.addVolumeChangedListener(changes::incrementAndGet);
        assertTrue(volume.supportsVolumeControl());
        volume.setVolume(0.4f);
        idle();
        // Float levels are compared with a 0.001 tolerance.
        assertEquals(0.4f, volume.getVolume(), 0.001f);
        assertTrue(changes.get() >= 1);

        volume.setMute(true);
        idle();
        assertTrue(volume.isMute());
        // A positive level while muted clears the mute.
        volume.setVolume(0.7f);
        idle();
        assertFalse(volume.isMute());
        assertEquals(0.7f, volume.getVolume(), 0.001f);
    }
}
