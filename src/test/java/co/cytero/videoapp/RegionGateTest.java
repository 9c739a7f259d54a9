/*
 * Starts the app twice with a stored login, a geofence that allows only US/CA, and fine location
 * granted, and expects each start to end on the same play-services-unsupported dialog. No location
 * shadows are installed here, so the gate reaches play services' own checks instead of the answers
 * SplashActivityTest supplies.
 */
package co.cytero.videoapp;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import co.cytero.videoapp.data.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app start's region gate with play services' own location checks (SplashActivityTest stands in for them; this machine has no play services). */
@RunWith(RobolectricTestRunner.class)
public class RegionGateTest {
    @Rule public BackendRule backend = new BackendRule();

    /** The message of the dialog a start ends on. */
    private static String start() throws InterruptedException {
        // Reset first, so that a dialog left by an earlier start can neither end the wait below
        // early nor be read as this start's answer.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls at most 3000 times, 20 ms apart, which is about a minute, because the gate answers
        // from other threads. If no dialog has appeared by then, the message read below has no
        // dialog to read.
        for (int i = 0; i < 3000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void playServicesAnswerTheGateAtEachStart() throws Exception {
        Session.getInstance().saveNewEmail("demo@example.com");
        Session.getInstance().saveNewPassword("demo1234");
        backend.server().addGeofencing("US", "CA");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Context app = RuntimeEnvironment.getApplication();
        // The expected text is the unsupported-services string formatted with the app name, so it
        // follows any change to either resource.
        String noPlayServices = app.getString(R.string.common_google_play_services_unsupported_text, app.getString(R.string.app_name));
        assertEquals(noPlayServices, start());
        // their thread lives on for the second start (no "Request failed")
        assertEquals(noPlayServices, start());
    }
}
