/*
 * Runs the profile screens against the backend rule's server as the signed-in demo user.
 * openProfile starts MainActivity and clicks the email in the left menu, and edit opens one edit
 * dialog from the profile and returns its fragment. Each test fills in fields, saves, waits for
 * the dialog to be removed, and then compares the server's users entry, the Session singleton and
 * the profile's text. The Config annotation installs the Toast shadow below, and the static block
 * sets the spinner property before any test runs.
 */
package co.cytero.videoapp.ui.userinfo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.MainStart;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsFragment;
import co.cytero.videoapp.ui.userinfo.edit.details.Gender;
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailFragment;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordFragment;
import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendRule;

import static co.cytero.videoapp.MainStart.find;
import static co.cytero.videoapp.MainStart.idle;
import static co.cytero.videoapp.MainStart.text;
import static co.cytero.videoapp.MainStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The profile view and its edits (details, email, password), from the menu's email of the signed-in demo user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileJobsTest.ShadowViewToast.class)
public class ProfileJobsTest {
    /** On a device a text toast of an app targeting 28 has its view (styled by Utils.showStyledToast); Robolectric's has none. */
    @Implements(Toast.class)
    public static class ShadowViewToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // ShadowToast still records the text for getTextOfLatestToast, and adding the view
            // means app code that styles the toast's view finds one.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    static {
        // a spinner tells its listener on layout, as on a device (not on every setSelection call)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Rule public BackendRule backend = new BackendRule();

    private MainActivity main;
    private UserInfoFragment profile;

    private void openProfile() throws Exception {
        main = MainStart.start();
        find(main, LeftMenuFragment.class).getView().findViewById(R.id.email).performClick();
        idle(100);
        profile = find(main, UserInfoFragment.class);
    }

    /**
     * Idling after the click lets the dialog fragment be attached before it is looked up by type.
     */
    private <T extends DialogFragment> T edit(int button, Class<T> type) {
        profile.getView().findViewById(button).performClick();
        idle(100);
        return find(main, type);
    }

    /**
     * The text is set directly, with no key events, so only listeners on text changes see it.
     */
    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /**
     * This is read fresh on each call, so it always reflects the server's latest write.
     */
    private JsonObject demo() {
        return backend.server().state().getAsJsonObject("users").getAsJsonObject("u-demo");
    }

    @Test
    public void profileShowsTheUserAndDetailsAreSaved() throws Exception {
        openProfile();
        View p = profile.getView();
        assertEquals("demo@example.com", text(p, R.id.email));
        assertEquals("Dana Demo", text(p, R.id.name));
        assertEquals("Female", text(p, R.id.gender));

        EditDetailsFragment dialog = edit(R.id.edit_details, EditDetailsFragment.class);
        View d = dialog.getView();
        assertEquals("Dana", text(d, R.id.first_name));
        type(d, R.id.first_name, "Dina");
        ((Spinner) d.findViewById(R.id.gender_spinner)).setSelection(Gender.Male.ordinal());
        idle(100);
        d.findViewById(R.id.date_selector).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 1991, 2, 4 is March 4 and is stored as "19910304".
        picker.updateDate(1991, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        d.findViewById(R.id.btn_save).performClick();
        // The dialog is removed only after the save succeeds, and only then are the server and the
        // profile text compared.
        waitFor(() -> !dialog.isAdded());
        assertNull(find(main, EditDetailsFragment.class));
        assertEquals("Dina", demo().get("firstName").getAsString());
        assertEquals("male", demo().get("gender").getAsString());
        assertEquals("19910304", demo().get("dateOfBirth").getAsString());
        assertEquals("Dina Demo", text(p, R.id.name));
        assertEquals("Male", text(p, R.id.gender));
    }

    @Test
    public void emailIsChangedWithThePassword() throws Exception {
        openProfile();
        EditEmailFragment dialog = edit(R.id.edit_email, EditEmailFragment.class);
        View d = dialog.getView();
        assertEquals("demo@example.com", text(d, R.id.current_email));
        type(d, R.id.email, "dana@example.com");
        type(d, R.id.retype_email, "dana@example.com");
        type(d, R.id.password, "wrong");
        d.findViewById(R.id.btn_save).performClick();
        // With a wrong password the error text is filled in and the same dialog stays open, which
        // is why it is reused below.
        waitFor(() -> !text(d, R.id.error).isEmpty());
        assertEquals("Wrong password", text(d, R.id.error));

        type(d, R.id.password, "demo1234");
        d.findViewById(R.id.btn_save).performClick();
        waitFor(() -> !dialog.isAdded());
        assertNull(find(main, EditEmailFragment.class));
        // The success message arrives as a toast, and that check relies on the shadow keeping its
        // text.
        assertEquals(main.getString(R.string.change_email_successfully_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("dana@example.com", demo().get("email").getAsString());
        // The new email has to reach the Session singleton and the profile view as well as the
        // server.
        assertEquals("dana@example.com", Session.getInstance().getEmail());
        assertEquals("dana@example.com", text(profile.getView(), R.id.email));
    }

    @Test
    public void passwordIsChangedWithTheCurrentOne() throws Exception {
        openProfile();
        EditPasswordFragment dialog = edit(R.id.edit_password, EditPasswordFragment.class);
        View d = dialog.getView();
        type(d, R.id.current_password, "demo1234");
        type(d, R.id.new_password, "fresh5678");
        type(d, R.id.confirm_password, "fresh5678");
        d.findViewById(R.id.btn_save).performClick();
        waitFor(() -> !dialog.isAdded());
        assertNull(find(main, EditPasswordFragment.class));
        // The new password has to appear both in the server's user entry and in the Session
        // singleton.
        assertEquals("fresh5678", demo().get("password").getAsString());
        assertEquals("fresh5678", Session.getInstance().getPassword());
    }
}
