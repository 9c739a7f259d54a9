/*
 * Checks how PowerOnController turns on TVs that are off, through the phone's IR emitter or, for a
 * Roku, over the network. A fake consumer IR binder service stands in for the emitter and records
 * each transmission. Devices are built with one SsdpInstance that is then marked off. Each test
 * starts powerOn asynchronously, flips the service on at a chosen moment or never, and then checks
 * the callback result and what was transmitted or requested.
 */
package tv.belsario.device.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.IConsumerIrService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.tv.TvServer;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** Power on a TV that is off: by the phone's IR emitter, or over the network where the maker allows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PowerOnControllerTest {

    /** The phone's IR emitter: what was sent, as "frequency first-span". */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    /**
     * Registering the binder under "consumer_ir" lets the platform's IR service see this fake. The
     * emitter flag decides whether the phone appears to have IR at all.
     */
    private void giveThePhoneIr(boolean emitter) {
        ShadowServiceManager.addBinderService("consumer_ir", IConsumerIrService.class, new IConsumerIrService.Default() {
            @Override
            public boolean hasIrEmitter() {
                return emitter;
            }

            @Override
            public void transmit(String packageName, int carrierFrequency, int[] pattern) {
                // Only the carrier frequency and the first span are kept, e.g. "38028 8866", which
                // is enough to tell which code was sent.
                sent.add(carrierFrequency + " " + pattern[0]);
            }
        });
    }

    /** A TV of the kind, found earlier through a service that now reports it off. */
    private static Device tvThatIsOff(DeviceType type, SsdpInstance service) {
        // The service is added before it is marked off, so the device is known through it, but the
        // service reports the TV off.
        Device device = new Device("standin-" + type, "Stand-in " + type.displayName, type);
        device.addService(service);
        service.markOff();
        return device;
    }

    /**
     * Gives up silently after about 6000 × 10 ms; callers assert the outcome themselves
     * afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Returns at once; the reference is filled later by the callback with the Boolean or the
     * error.
     */
    private static AtomicReference<Object> powerOn(PowerOnController controller, Device device, int timeout) {
        final AtomicReference<Object> result = new AtomicReference<>();
        controller.powerOn(device, timeout, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean on) {
                result.set(on);
            }

            @Override
            public void onFailure(BelsarioError error) {
                result.set(error);
            }
        });
        return result;
    }

    @Test
    public void eachTvGetsItsMakersIrCodeUntilItIsOnOrTheTimeoutPasses() throws Exception {
        giveThePhoneIr(true);
        PowerOnController controller = new PowerOnController(RuntimeEnvironment.getApplication());
        SsdpInstance webOs = new SsdpInstance();
        Device lg = tvThatIsOff(DeviceType.LG_WEBOS, webOs);
        assertTrue(controller.canPowerOn(lg));

        AtomicReference<Object> lgResult = powerOn(controller, lg, 10000);
        // The TV is switched on only after the first IR burst, so a true result shows the
        // controller kept checking the service after sending.
        waitFor(() -> !sent.isEmpty());
        webOs.markOn();
        waitFor(() -> lgResult.get() != null);
        assertEquals(true, lgResult.get());
        // LG sends the NEC code (9 ms leader), Samsung its own (4.5 ms leader), both at 38 kHz.
        assertEquals("38028 8866", sent.get(0));

        sent.clear();
        Device samsung = tvThatIsOff(DeviceType.SAMSUNGTV_TIZEN, new SsdpInstance());
        // With a 500 ms timeout and a TV that never comes on, the callback must fail with
        // EXCEEDED_TIMEOUT.
        AtomicReference<Object> samsungResult = powerOn(controller, samsung, 500);
        waitFor(() -> samsungResult.get() != null);
        assertEquals(BelsarioError.EXCEEDED_TIMEOUT, ((BelsarioError) samsungResult.get()).getError());
        // Exactly two bursts were sent within that timeout, showing the code is repeated while the
        // TV stays off.
        assertEquals("[38028 4472, 38028 4472]", sent.toString());
    }

    @Test
    public void aRokuIsTurnedOnOverEcpFromAPhoneWithoutIr() throws Exception {
        giveThePhoneIr(false);
        TvServer roku = new TvServer("Study Roku").start();
        try {
            SsdpInstance ecp = new SsdpInstance("roku:ecp", null, "Roku", "uuid:roku::ecp", "http://" + roku.httpHost() + "/");
            ecp.controlUrl = ecp.xmlUrl;
            Device device = tvThatIsOff(DeviceType.ROKU, ecp);
            PowerOnController controller = new PowerOnController(RuntimeEnvironment.getApplication());
            assertTrue(controller.canPowerOn(device));
            // Without an IR emitter an LG webOS TV cannot be powered on, while the Roku can.
            assertFalse(controller.canPowerOn(tvThatIsOff(DeviceType.LG_WEBOS, new SsdpInstance())));

            AtomicReference<Object> result = powerOn(controller, device, 10000);
            waitFor(() -> roku.requests.contains("POST /keypress/PowerOn"));
            ecp.markOn();
            waitFor(() -> result.get() != null);
            assertEquals(roku.requests.toString(), true, result.get());
        } finally {
            roku.stop();
        }
    }
}
