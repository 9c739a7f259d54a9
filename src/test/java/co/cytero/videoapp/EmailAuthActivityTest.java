/*
 * Exercises EmailAuthActivity against the stubbed backend by typing into its fields, clicking its
 * buttons and idling the main looper until the server's answer lands. Local field checks write to
 * the error view at once. Server results either show there or finish the activity with RESULT_OK.
 * Users are registered on the stub server before the activity opens, and the reset test reads the
 * server's recorded state.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import co.cytero.videoapp.ui.fragment.EmailLoginFragment;
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in and reset password in EmailAuthActivity. */
@RunWith(RobolectricTestRunner.class)
public class EmailAuthActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    private EmailAuthActivity mActivity;

    private void open() {
        // setup takes the activity through create, start and resume, so its views and first
        // fragment are ready.
        mActivity = Robolectric.buildActivity(EmailAuthActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    private String error() {
        return ((TextView) mActivity.findViewById(R.id.error)).getText().toString();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of idling with 20 ms sleeps, about a minute in all. The final assert
        // turns a timeout into a test failure.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void signUpMakesTheAccountAndAsksForTheProfile() throws Exception {
        open();
        type(R.id.email, "new@example.com");
        type(R.id.password, "secret1");
        type(R.id.confirm_password, "secret1");
        click(R.id.btn_signup);
        waitFor(mActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        // A new account finishes with a flag that asks the caller to show the profile.
        assertTrue(shadowOf(mActivity).getResultIntent().getBooleanExtra(EmailAuthActivity.EXTRA_SHOW_PROFILE, false));
    }

    @Test
    public void signUpChecksTheFieldsAndShowsTheServersAnswer() throws Exception {
        open();
        type(R.id.email, "new@example.com");
        type(R.id.password, "secret1");
        type(R.id.confirm_password, "secret2");
        click(R.id.btn_signup);
        // This check is local and runs before any request, so no waiting is needed.
        assertEquals(mActivity.getString(R.string.error_passwords_not_match), error());
        type(R.id.email, "not-an-email");
        type(R.id.confirm_password, "secret1");
        click(R.id.btn_signup);
        assertEquals(mActivity.getString(R.string.error_invalid_email), error());
        // a top-level domain longer than four letters is valid, so the server gets to answer
        backend.server().addUser("taken@example.travel", "secret1");
        type(R.id.email, "taken@example.travel");
        click(R.id.btn_signup);
        waitFor(() -> error().contains("already exists"));
    }

    @Test
    public void logInWithTheRightPasswordOnlyAfterAWrongOne() throws Exception {
        backend.server().addUser("ann@example.com", "secret1");
        open();
        // Switches to the log-in form, and idling lets the fragment change commit before its
        // fields are used.
        mActivity.onLoginRequested();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.email, "ann@example.com");
        type(R.id.password, "wrong");
        click(R.id.btn_login);
        // A wrong password keeps the activity open, so the second try runs on the same form.
        waitFor(() -> error().contains("Wrong email or password"));
        type(R.id.password, "secret1");
        click(R.id.btn_login);
        waitFor(mActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void resetPasswordTellsTheEmailWasSent() throws Exception {
        backend.server().addUser("ann@example.com", "secret1");
        open();
        mActivity.onLoginRequested();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.forgot_password);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.email, "ann@example.com");
        click(R.id.btn_submit);
        waitFor(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PasswordRecoveredFragment);
        // The stub server recorded exactly one reset request.
        assertEquals(1, backend.server().state().getAsJsonArray("resets").size());
        // its "Log in" goes back to the log-in screen
        click(R.id.btn_sync_now);
        // Idling commits the fragment change before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EmailLoginFragment);
    }
}
