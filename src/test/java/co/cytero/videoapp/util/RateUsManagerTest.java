/*
 * Starts MainActivity through MainStart and feeds it video-change and video-complete callbacks.
 * The shown-dialog count from ShadowDialog tells when the rate-us prompt appears. Prompts are
 * answered by clicking the AlertDialog's buttons or by cancelling it.
 */
package co.cytero.videoapp.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.MainStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rate us: MainActivity counts video changes and asks after a completed video once the count runs out. */
@RunWith(RobolectricTestRunner.class)
public class RateUsManagerTest {
    @Rule public BackendRule backend = new BackendRule();

    private MainActivity main;
    /**
     * Keeps rising across every watch call, so each change reports a new position and never
     * repeats one.
     */
    private int page;

    @Before
    public void start() throws Exception {
        main = MainStart.start();
    }

    /** Changes the video this many times and completes the last one; answers the dialogs shown so far. */
    private int watch(int changes) {
        // Returns the total number of dialogs shown since the test began, not just those from this
        // call, so each assertion compares a running count.
        for (int i = 0; i < changes; i++) main.onCurrentVideoChanged(page++);
        main.onVideoComplete();
        // Work posted to the main looper runs here, so a dialog queued by the completion is shown
        // before it is counted.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getShownDialogs().size();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tenChangesThenACompletedVideoAskOnceAndRatingOpensTheStoreForGood() {
        // Nine changes and a completion give no prompt. One more change makes ten, and the next
        // completion shows the first dialog.
        assertEquals(0, watch(9));
        assertEquals(1, watch(1));
        // the same video completing again does not ask again
        assertEquals(1, watch(0));

        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RequestCodes.RATE_US, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        // Rating opens the store details page for this package with the RATE_US request code.
        // After that, even fifty more changes bring no further prompt, so the count stays at one.
        assertEquals("market://details?id=" + main.getPackageName(), store.intent.getDataString());
        assertEquals(1, watch(50));
    }

    @Test
    public void laterOrCancelWaitsTwentyMoreChanges() {
        assertEquals(1, watch(10));
        // After "later", nineteen changes are not enough; the twentieth change counted since the
        // answer brings the second prompt.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, watch(19));
        assertEquals(2, watch(1));

        // Cancelling the dialog restarts the same twenty-change wait as the negative button.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(2, watch(19));
        assertEquals(3, watch(1));
    }
}
