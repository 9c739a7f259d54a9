/*
 * Opens the tutorial from the main screen's tutorial button and checks it is marked learned as
 * soon as TutorialActivity is set up, before any page turns. It then clicks next through every
 * page and expects one more click on the last page to finish with RESULT_OK.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.widget.ViewFlipper;

import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.util.RequestCodes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tutorial: TutorialActivity from the left menu's tutorial button (MainActivity.onTutorialNeeded). */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void tutorialCountsAsLearnedAtOnceAndItsLastPageCloses() throws Exception {
        MainActivity main = MainStart.start();
        assertFalse(Session.getInstance().isTutorialLearned());
        main.findViewById(R.id.btn_tutorial).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The button starts the tutorial for a result with RequestCodes.TUTORIAL, and that intent
        // is replayed into the built activity.
        assertEquals(RequestCodes.TUTORIAL, started.requestCode);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started.intent).setup().get();
        assertTrue(Session.getInstance().isTutorialLearned());
        ViewFlipper pages = tutorial.findViewById(R.id.pages);
        // Starts at 1 because page 0 is already showing. With n pages it takes n-1 clicks to reach
        // the last one; for example, 3 pages take clicks that show pages 1 and then 2.
        for (int page = 1; page < pages.getChildCount(); page++) {
            tutorial.findViewById(R.id.next_page).performClick();
            ShadowLooper.idleMainLooper(); // ButterKnife takes the next click after the looper runs
            assertEquals(page, pages.getDisplayedChild());
        }
        // On the last page the activity is still open, so only the extra click checked next ends
        // it.
        assertFalse(tutorial.isFinishing());
        tutorial.findViewById(R.id.next_page).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
    }
}
