/*
 * Reuses SmartPlayTest's SDK start, its Roku and its app adapter, set here as the authentication
 * adapter. Choosing the Roku for a video that needs sign-in hands the RemoteActivity to the app's
 * sign-in and finishes it without launching anything on the TV. Reporting a completed sign-in then
 * starts a new RemoteActivity, which launches the app on the Roku.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.belsario.api.RemoteActivityTest.waitFor;
import static tv.belsario.api.SmartPlayTest.app;
import static tv.belsario.api.SmartPlayTest.chooseRoku;
import static tv.belsario.api.SmartPlayTest.smartPlay;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.tv.TvServer;
import tv.belsario.device.cache.DeviceConnectionManager;

/** Auth gate: the app's authentication adapter with the default authorization adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthGateTest {

    @Test
    public void aVideoThatNeedsSignInAsksTheAppFirstAndGoesToTheTvAfterIt() throws Exception {
        SmartPlayTest.startSdkOnce();
        BelsarioContext.getInstance().setAuthenticationAdapter(app);
        ActivityController<RemoteActivity> remote = smartPlay("Members Only", true);
        chooseRoku();
        waitFor(() -> app.signInFrom != null);
        assertSame(remote.get(), app.signInFrom);
        assertTrue(remote.get().isFinishing());
        // An empty running app means nothing was launched on the TV before sign-in.
        assertEquals("", SmartPlayTest.roku.runningApp);
        remote.pause().stop().destroy();

        // The user is set before completion is reported, so the retry runs as a signed-in user.
        app.user = "demo@example.com";
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Completion starts the next activity from the screen passed in; the test builds that
        // intent as the RemoteActivity that finishes the launch.
        BelsarioContext.getInstance().onUserAuthCompleted(screen, true);
        Robolectric.buildActivity(RemoteActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        waitFor(() -> TvServer.APP_ID.equals(SmartPlayTest.roku.runningApp));
        assertEquals(TvServer.APP_ID, SmartPlayTest.roku.runningApp);
        assertFalse(DeviceConnectionManager.getInstance().isPhoneConnected());
    }
}
