/*
 * Reaches WelcomeActivity the way a new user does. A SplashActivity is set up with no stored
 * login, and the first intent it starts, which must target welcome, is replayed into a built
 * WelcomeActivity. The tests then check the auto-turning pages, the landing video, the terms
 * links, the skip button, and email sign-up through EmailAuthActivity back to a main screen that
 * shows the profile.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding: WelcomeActivity as SplashActivity opens it for a new user. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    /**
     * Polls up to 3000 times, 20 ms apart, and throws if the splash starts nothing within about a
     * minute. The extra idle after setup runs the welcome screen's posted work before any test
     * reads its views.
     */
    private WelcomeActivity welcome() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
                WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return welcome;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("SplashActivity opened nothing");
    }

    /**
     * Assumes an activity was started. Robolectric keeps a queue of started intents, so each call
     * consumes the next one.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pagesTurnByThemselvesTheLandingVideoPlaysAndTermsOpenTheirPage() throws Exception {
        WelcomeActivity welcome = welcome();
        ViewPager pages = welcome.findViewById(R.id.pages);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(welcome.getString(R.string.welcome_page_info), ((TextView) pages.getChildAt(0)).getText().toString());
        // Advances the main looper's clock by five seconds without real waiting, which is enough
        // for the pager's timer to turn from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pages.getCurrentItem());

        TextureView video = welcome.findViewById(R.id.video);
        // Calling the listener directly with a new SurfaceTexture acts as the view receiving its
        // surface, which is what lets the landing video show.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, video.getVisibility());

        Spanned terms = (Spanned) ((TextView) welcome.findViewById(R.id.terms)).getText();
        // The terms text holds two clickable spans. The first span opens the terms URL with an
        // ACTION_VIEW intent.
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(welcome.findViewById(R.id.terms));
        Intent page = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(welcome.getString(R.string.terms_url), page.getDataString());
    }

    @Test
    public void skipOpensTheMainScreen() throws Exception {
        WelcomeActivity welcome = welcome();
        welcome.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), started(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void signingUpByEmailOpensTheMainScreenAskingForTheProfile() throws Exception {
        WelcomeActivity welcome = welcome();
        welcome.findViewById(R.id.login_email).performClick();
        Intent authIntent = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(EmailAuthActivity.class.getName(), authIntent.getComponent().getClassName());

        EmailAuthActivity auth = Robolectric.buildActivity(EmailAuthActivity.class, authIntent).setup().get();
        ((EditText) auth.findViewById(R.id.email)).setText("new@example.com");
        ((EditText) auth.findViewById(R.id.password)).setText("secret1");
        ((EditText) auth.findViewById(R.id.confirm_password)).setText("secret1");
        auth.findViewById(R.id.btn_signup).performClick();
        // Signing up runs against the server off the main thread, so the test waits up to about a
        // minute for the auth screen to finish.
        for (int i = 0; i < 3000 && !auth.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // Hands the auth screen's result back to welcome as if that screen had returned. Welcome
        // then starts the main screen with EXTRA_SHOW_PROFILE set.
        shadowOf(welcome).receiveResult(authIntent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(EmailAuthActivity.EXTRA_SHOW_PROFILE, false));

        // Main shows the new user's profile (no link to open)
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs main's startup work before looking for UserInfoFragment. The intent carries no
        // link, so the error_link toast must not appear.
        MainStart.idle(100);
        assertNotNull(MainStart.find(mainActivity, UserInfoFragment.class));
        assertFalse(ShadowToast.showedToast(mainActivity.getString(R.string.error_link)));
    }
}
