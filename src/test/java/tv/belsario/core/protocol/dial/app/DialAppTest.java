package tv.belsario.core.protocol.dial.app;

import static org.junit.Assert.assertEquals;
import static tv.belsario.device.control.protocol.udap.UdapClientTest.await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import stubs.tv.TvServer;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;

/**
 * Install over DIAL: an installable app's store URL is opened, the install is polled until the
 * app is there, then it is launched (DIAL state installable → stopped → running).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialAppTest {

    private TvServer tv;

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void installsFromTheInstallableUrlPollsUntilInstalledThenLaunches() throws Exception {
        tv = new TvServer("Hall TV").start();
        tv.installed.remove(TvServer.DIAL_NAME);
        tv.inStore.add(TvServer.DIAL_NAME);
        SsdpInstance server = new SsdpInstance("urn:dial-multiscreen-org:service:dial:1", "127.0.0.1",
                "StandIn/1.0", "uuid:standin-hall::dial", "http://" + tv.httpHost() + "/");
        server.serviceType = ServiceType.DIAL;
        server.controlUrl = "http://" + tv.httpHost() + "/apps/";
        DialApp app = new DialApp(TvServer.DIAL_NAME, server);

        assertEquals(false, await(app::checkRunning));
        assertEquals(true, await(app::launchAppStore));
        assertEquals(true, await(app::pollForInstall));
        // checkRunning turns true once the app is installed, while isRunning just below stays
        // false until launch, so the two answer different questions.
        assertEquals(true, await(app::checkRunning));
        assertEquals(false, await(app::isRunning));
        // An empty parameter map is enough for the launch; the callback is wrapped in a lambda
        // because launch takes an argument before it.
        assertEquals(true, await(cb -> app.launch(new HashMap<String, String>(), cb)));
        assertEquals(TvServer.DIAL_NAME, tv.runningApp);
    }
}
