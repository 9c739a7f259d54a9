/*
 * Drives SettingsActivity as the main screen's settings button starts it. MainStart.start opens
 * the main screen, the intent that screen started is replayed into a built SettingsActivity, and
 * each test then acts on that activity's views. The first test checks the logged-in label, that
 * both switches write AppSettings, and the feedback, terms and privacy links. The second lists a
 * bought bundle in ManageSubscriptionsFragment, keeps it across a recreate, and cancels the
 * purchase on the server. mController is set by openSettings, and every later lookup and the
 * recreate go through it.
 */
package co.cytero.videoapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import co.cytero.videoapp.ui.fragment.subscriptions.ManageSubscriptionsFragment;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.RequestCodes;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendRule;

import static co.cytero.videoapp.MainStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and manage subscriptions / unsubscribe: SettingsActivity from the left menu's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    private ActivityController<SettingsActivity> mController;

    /**
     * Each test must call this first because it is what sets mController. The wait on logged_in_as
     * holds until the screen has bound its views, so later lookups never see a half-built layout.
     */
    private SettingsActivity openSettings() throws InterruptedException {
        MainActivity main = MainStart.start();
        main.findViewById(R.id.btn_settings).performClick();
        // The settings button starts its screen for a result with RequestCodes.SUBSCRIPTIONS.
        // Replaying that same intent gives the built activity exactly what the main screen sent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RequestCodes.SUBSCRIPTIONS, started.requestCode);
        mController = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
        SettingsActivity settings = mController.get();
        waitFor(() -> settings.findViewById(R.id.logged_in_as) != null);
        return settings;
    }

    @Test
    public void settingsSaveTheSwitchesAndOpenFeedbackTermsAndPrivacy() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals("Logged in as demo@example.com", ((TextView) settings.findViewById(R.id.logged_in_as)).getText().toString());
        // the consumer's menu sells subscriptions, so the entry is offered
        assertEquals(View.VISIBLE, settings.findViewById(R.id.subscriptions).getVisibility());

        SwitchCompat moments = settings.findViewById(R.id.show_moments_switch);
        SwitchCompat swipe = settings.findViewById(R.id.swipe_to_next_video_switch);
        assertTrue(moments.isChecked() && swipe.isChecked());
        // Each click flips a switch away from its default on state. The asserts that follow read
        // AppSettings directly, so the test requires the value to be stored at click time, not
        // when the screen is left.
        moments.performClick();
        swipe.performClick();
        assertFalse(AppSettings.isMomentsEnabled());
        assertFalse(AppSettings.isSwipeToNextVideoEnabled());

        settings.findViewById(R.id.feedback).performClick();
        // Feedback goes out through a chooser. The mail itself is the chooser's EXTRA_INTENT,
        // which carries the mailto address and a body containing the version text.
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1084, chooser.requestCode);
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("4.43.5"));
        shadowOf(settings).getNextStartedActivity(); // the same chooser, from the list of all started
        ShadowLooper.idleMainLooper(); // ButterKnife takes the next click after the looper runs

        settings.findViewById(R.id.terms_of_use).performClick();
        assertEquals(settings.getString(R.string.terms_url), shadowOf(settings).getNextStartedActivity().getDataString());
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.privacy).performClick();
        assertEquals(settings.getString(R.string.privacy_url), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void aBoughtBundleIsListedAndCancelingItTellsTheServer() throws Exception {
        backend.server().setPurchasedBundles("demo@example.com", "b-premium");
        openSettings().findViewById(R.id.subscriptions).performClick();
        // Opening subscriptions swaps ManageSubscriptionsFragment into the container, and the
        // fragment loads its list from the server. Both waits call mController.get() each time, so
        // they always read the current activity.
        waitFor(() -> mController.get().getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container)
                instanceof ManageSubscriptionsFragment);
        waitFor(() -> ((RecyclerView) mController.get().findViewById(R.id.subscriptions)).getAdapter().getItemCount() == 1);
        // turned, the screen is made again and asks for the list again
        SettingsActivity settings = mController.recreate().get();
        RecyclerView list = settings.findViewById(R.id.subscriptions);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates its child rows only after measure and layout. Without these two
        // calls getChildAt(0) has no row to return, and the 1000 by 2000 bounds leave room for the
        // first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Premium Monthly", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // A live purchase shows no status line. Only a canceled one shows it, as the end of the
        // test checks.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.status).getVisibility());

        list.getChildAt(0).findViewById(R.id.cancel).performClick();
        // The cancel button opens a confirmation dialog, and only its positive button sends the
        // cancel to the server.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The purchase is read from the server's state under the user key u-demo. The wait below
        // reads its status while holding the server object's lock.
        JsonObject purchase = backend.server().state().getAsJsonObject("purchases")
                .getAsJsonArray("u-demo").get(0).getAsJsonObject();
        waitFor(() -> {
            synchronized (backend.server()) {
                return "canceled".equals(purchase.get("status").getAsString());
            }
        });
        // the list is asked again and shows the row as canceled, with nothing left to cancel
        waitFor(() -> {
            // Layout is redone on every poll because the refreshed list binds its new row only
            // when it is laid out again.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return list.getChildAt(0).findViewById(R.id.status).getVisibility() == View.VISIBLE;
        });
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString().startsWith("Canceled. Ends "));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cancel_container).getVisibility());
    }
}
