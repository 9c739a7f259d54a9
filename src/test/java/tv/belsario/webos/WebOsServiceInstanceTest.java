/*
 * Drives a webOS service instance against a local TV server and its WebSocket server, checking
 * that a missing app is reported and that commands fail once the socket is gone. Setup starts both
 * servers, then builds the instance from an SSDP record pointing at the TV's HTTP host; teardown
 * stops them in reverse order.
 */
package tv.belsario.webos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import stubs.tv.TvServer;
import stubs.tv.WebOsServer;
import tv.belsario.api.BelsarioContext;
import tv.belsario.device.control.protocol.udap.UdapClientTest;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** Pair with a PIN and launch the app on an LG webOS TV (the stand-in's SSAP WebSocket). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebOsServiceInstanceTest {

    private TvServer tv;
    private WebOsServer webOs;
    private WebOsServiceInstance facade;

    @Before
    public void setUp() throws Exception {
        // The application context is set before any server or service instance is built.
        BelsarioContext.getInstance().setContextForTesting(RuntimeEnvironment.getApplication());
        tv = new TvServer("Den LG").start();
        webOs = new WebOsServer(tv);
        webOs.start();
        // Gives the WebSocket server time to start before the instance is built.
        Thread.sleep(300);
        // The nanoTime suffix gives each test run a distinct device id.
        SsdpInstance inst = new SsdpInstance("urn:lge-com:service:webos-second-screen:1", "127.0.0.1",
                "WebOS/4.1.0 UPnP/1.0", "uuid:standin-lg" + System.nanoTime() + "::webos", "http://" + tv.httpHost() + "/");
        facade = new WebOsServiceInstance(TvServer.APP_ID, inst);
    }

    @After
    public void tearDown() throws Exception {
        webOs.stop(1000);
        tv.stop();
    }

    /** Runs the call and waits for its callback's value or error. */
    private static Object await(java.util.function.Consumer<ICommandCallback<Boolean>> call) throws Exception {
        // Returns the callback's value, or its error, as an Object, so the test can compare with
        // false or check for BelsarioError.
        return UdapClientTest.await(call);
    }

    @Test
    public void aLaunchOfAnAppNotOnTheTvFailsAndALostSocketFailsTheWaitingCommand() throws Exception {
        // With the app id removed from the TV's installed list, the install check must answer
        // false and a launch must fail.
        tv.installed.remove(TvServer.APP_ID);
        assertEquals(false, await(facade::isAppInstalled));
        assertTrue(await(cb -> facade.launchApp(new HashMap<String, String>(), cb)) instanceof BelsarioError);
        // Stopping the WebSocket server while the instance is in use makes the next command fail
        // with an error.
        webOs.stop(1000);
        assertTrue(await(facade::checkAppRunning) instanceof BelsarioError);
    }
}
