package co.cytero.videoapp;

import android.content.Intent;
import android.os.Looper;

import co.cytero.videoapp.data.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** M1 app start, from SplashActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    private Intent launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("SplashActivity opened nothing");
    }

    @Test
    public void aNewUserIsCheckedAndWelcomed() throws Exception {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, backend.server().state().getAsJsonObject("sessions").size());
    }

    @Test
    public void storedCredentialsLogInAndOpenTheMainScreen() throws Exception {
        backend.server().addUser("ann@example.com", "secret1");
        Session.getInstance().saveNewEmail("ann@example.com");
        Session.getInstance().saveNewPassword("secret1");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Session.getInstance().getUserInfo());
    }

    @Test
    public void aRefusedStoredLoginFallsBackToCheckUser() throws Exception {
        backend.server().addUser("bob@example.com", "secret1");
        Session.getInstance().saveNewEmail("bob@example.com");
        Session.getInstance().saveNewPassword("wrong");
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
