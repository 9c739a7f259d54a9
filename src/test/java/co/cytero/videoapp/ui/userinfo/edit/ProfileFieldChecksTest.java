/*
 * Drives the email and password presenters with bad input through one recording view, checking the
 * error each presenter shows. It also checks that neither presenter ever raised a progress
 * indicator.
 */
package co.cytero.videoapp.ui.userinfo.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailPresenter;
import co.cytero.videoapp.ui.userinfo.edit.email.IEditEmailView;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordPresenter;
import co.cytero.videoapp.ui.userinfo.edit.password.IEditPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The email and password changes' field checks: nothing is sent while a field is empty or the two entries differ. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFieldChecksTest {

    /**
     * Implements both view interfaces, so one instance can serve both presenters. Only the error
     * text and the progress flag are recorded: showError stores the message, clearError nulls it,
     * showProgress sets the flag, and nothing resets the flag.
     */
    static class View implements IEditEmailView, IEditPasswordView {
        String error;
        boolean progress;

        public void onDataSaved() {}
        public void showError(String errorMessage) { error = errorMessage; }
        public void clearError() { error = null; }
        public void refreshCurrentEmail(String email) {}
        public void showProgress() { progress = true; }
        public void hideProgress() {}
    }

    @Test
    public void emptyOrUnmatchedFieldsAreRefusedBeforeAnyRequest() {
        View view = new View();
        EditEmailPresenter email = new EditEmailPresenter(view);
        email.onSaveClicked("", "", "secret");
        assertEquals("All fields are required", view.error);
        // The two addresses differ only in letter case and are still reported as a mismatch, so
        // the comparison is case-sensitive.
        email.onSaveClicked("a@example.com", "A@example.com", "secret");
        assertEquals("Emails don't match", view.error);

        EditPasswordPresenter password = new EditPasswordPresenter(view);
        password.onSaveClicked("old", "", "");
        assertEquals("All fields are required", view.error);
        password.onSaveClicked("old", "new1", "new2");
        assertEquals("Passwords don't match", view.error);
        // Checked once at the end, and the flag is never cleared, so this covers all four refused
        // saves.
        assertFalse(view.progress);
    }
}
