package tv.belsario.device.control.protocol.udap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.tv.TvServer;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** Pair with a PIN and install the app on an LG NetCast TV over UDAP (the TV stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UdapClientTest {

    private final TvServer tv;
    private final UdapClient client;

    public UdapClientTest() throws Exception {
        tv = new TvServer("Kitchen LG").start();
        client = new UdapClient("99999", new SsdpInstance("urn:schemas-upnp-org:device:MediaRenderer:1", "127.0.0.1",
                "Linux/2.6 UDAP/2.0 LG", "uuid:standin-netcast::renderer", "http://" + tv.httpHost() + "/"));
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /**
     * 6000 rounds of at least 10 ms each give about a minute before giving up.
     */
    public static Object await(Consumer<ICommandCallback<Boolean>> call) throws Exception {
        return await(call, 6000);
    }

    /** Runs the call and waits (idling the main looper, up to this many rounds of 10 ms) for its callback's value or error. */
    public static Object await(Consumer<ICommandCallback<Boolean>> call, int rounds) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                result.set(value);
            }

            @Override
            public void onFailure(BelsarioError error) {
                result.set(error);
            }
        });
        for (int i = 0; i < rounds && result.get() == null; i++) {
            // Idling the main looper runs callbacks the client posted to it; without this they
            // would never fire under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void pairsWithTheShownPinThenInstallsTheAppFromTheStore() throws Exception {
        // Asking for pairing answers false, yet the TV still receives the showKey request that
        // displays the PIN.
        assertEquals(false, await(client::requestPairing));
        assertTrue(tv.requests.contains("UDAP showKey"));
        // Picks whichever of "0000" and "1111" differs from the shown PIN, so the PIN sent is
        // always wrong.
        assertEquals(false, await(cb -> client.sendPin("0000".equals(tv.pin) ? "1111" : "0000", cb)));
        assertEquals(true, await(cb -> client.sendPin(tv.pin, cb)));

        assertEquals(true, await(client::launchAppStore));
        assertEquals(true, await(client::confirmAppInstall));
        assertTrue(tv.installed.contains("99999"));
    }

    @Test
    public void theAppStoreIsRefusedBeforePairing() throws Exception {
        assertEquals(false, await(client::launchAppStore));
        assertTrue(!tv.installed.contains("99999"));
    }
}
