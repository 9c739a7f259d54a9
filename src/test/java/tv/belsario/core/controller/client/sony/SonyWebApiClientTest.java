package tv.belsario.core.controller.client.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.belsario.device.control.protocol.udap.UdapClientTest.await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import stubs.tv.TvServer;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.BelsarioError;

/** B6 pair with a PIN and B5 launch the app on a Sony TV over its web API (the TV stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SonyWebApiClientTest {

    private final TvServer tv;
    private final SonyWebApiClient client;

    public SonyWebApiClientTest() throws Exception {
        tv = new TvServer("Lounge Sony").start();
        client = new SonyWebApiClient(TvServer.APP_ID, new SsdpInstance("urn:schemas-sony-com:service:ScalarWebAPI:1", "127.0.0.1",
                "Linux/2.6 UPnP/1.0 Sony", "uuid:standin-sony::scalar", "http://" + tv.httpHost() + "/"));
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void pairsWithTheShownPinThenLaunchesAndStopsTheApp() throws Exception {
        assertEquals(false, await(client::checkPairing));
        assertTrue(await(client::isAppInstalled) instanceof BelsarioError);
        assertEquals(false, await(cb -> client.confirmPairing("0000".equals(tv.pin) ? "1111" : "0000", cb)));
        assertEquals(true, await(cb -> client.confirmPairing(tv.pin, cb)));

        assertEquals(true, await(client::isAppInstalled));
        assertEquals(false, await(client::isAnyWebAppRunning));
        HashMap<String, String> params = new HashMap<>();
        params.put("applet", "a1");
        assertEquals(true, await(cb -> client.launchApp(params, cb)));
        assertEquals(TvServer.APP_ID, tv.runningApp);
        assertEquals(true, await(client::isAnyWebAppRunning));
        assertEquals(true, await(client::terminateCurrentApp));
        assertEquals("", tv.runningApp);
    }
}
