/*
 * Opens live events from the Discover screen's Live Events shelf, against the backend rule's
 * server. event starts MainActivity, sets main, and searches the shelves for the one titled Live
 * Events and an item in it with the given title, so every test calls it first. Clicking an item's
 * title opens the info fragment, and clicking its thumbnail opens the inactive fragment for a
 * coming event. Times are checked against the wall clock because the coming event is scheduled
 * from the current hour.
 */
package co.cytero.videoapp.ui.liveevent;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.MainStart;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactiveFragment;
import co.cytero.videoapp.ui.liveevent.info.LiveEventInfoFragment;

import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.backend.BackendRule;

import static co.cytero.videoapp.MainStart.find;
import static co.cytero.videoapp.MainStart.idle;
import static co.cytero.videoapp.MainStart.text;
import static co.cytero.videoapp.MainStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live events, from the Discover shelf "Live Events": a started event's info (rate, play), a coming one's countdown and share. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventJobsTest {
    @Rule public BackendRule backend = new BackendRule();

    private MainActivity main;

    /** The item of the Live Events shelf with this title, once the shelf has loaded. */
    private View event(String title) throws InterruptedException {
        main = MainStart.start();
        RecyclerView shelves = find(main, DiscoverFragment.class).getView().findViewById(R.id.videos_superview);
        // A one-element array lets the lambda store the found view, since it cannot assign a local
        // variable.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; found[0] == null && i < shelves.getAdapter().getItemCount(); i++) {
                // Each shelf is scrolled to and idled so its view holder is bound. Shelves that
                // are off screen have no holder, and they are skipped until a later poll.
                shelves.scrollToPosition(i);
                idle(20);
                RecyclerView.ViewHolder shelf = shelves.findViewHolderForAdapterPosition(i);
                View name = shelf == null ? null : shelf.itemView.findViewById(R.id.channel_title);
                if (name == null || !"Live Events".equals(((TextView) name).getText().toString())) continue;
                RecyclerView items = shelf.itemView.findViewById(R.id.videos);
                // Only the item views currently laid out are searched, so an item beyond the
                // visible part of the shelf is never found.
                for (int j = 0; j < items.getChildCount(); j++) {
                    if (title.equals(text(items.getChildAt(j), R.id.title))) found[0] = items.getChildAt(j);
                }
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    @Test
    public void startedEventShowsItsInfoTakesARatingAndPlays() throws Exception {
        event("City Marathon").findViewById(R.id.title).performClick();
        idle(100);
        LiveEventInfoFragment info = find(main, LiveEventInfoFragment.class);
        View v = info.getView();
        assertEquals(main.getString(R.string.now), text(v, R.id.live_status));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_play).getVisibility());

        View like = v.findViewById(R.id.rate_up);
        like.setPressed(true);
        like.performClick();
        like.setPressed(false);
        waitFor(() -> backend.server().state().getAsJsonObject("ratings").size() > 0);
        JsonElement rating = backend.server().state().getAsJsonObject("ratings").get("le-001|u-demo");
        assertTrue(rating.getAsBoolean());

        v.findViewById(R.id.btn_play).performClick();
        idle(100);
        // Pressing play makes the event the current entry of DataProvider's queue.
        assertEquals("le-001", DataProvider.getInstance().getQueue().get(DataProvider.getInstance().getCurrentVideoIndex()).getUid());
    }

    @Test
    public void comingEventsInfoShowsItsUtcStartInTheDeviceZone() throws Exception {
        // This truncates the current time to the start of its hour, for example 10:37 becomes
        // 10:00, in milliseconds.
        long hour = System.currentTimeMillis() / 3600_000L * 3600_000L;
        event("Winter Concert").findViewById(R.id.title).performClick();
        idle(100);
        String shown = text(find(main, LiveEventInfoFragment.class).getView(), R.id.live_status);
        // the stand-in starts it 48 hours after the hour it was asked in, sent as UTC
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, hh:mm a", Locale.US);
        // Accepting either 48 or 49 hours covers the clock passing into a new hour between the
        // truncation above and the server's answer.
        assertTrue(shown, shown.equals(format.format(new Date(hour + 48 * 3600_000L)))
                || shown.equals(format.format(new Date(hour + 49 * 3600_000L))));
    }

    @Test
    public void comingEventCountsDownToItsStart() throws Exception {
        event("Winter Concert").findViewById(R.id.thumbnail).performClick();
        idle(100);
        LiveEventInactiveFragment inactive = find(main, LiveEventInactiveFragment.class);
        View v = inactive.getView();
        assertEquals("Winter Concert", text(v, R.id.title));
        assertEquals(main.getString(R.string.live_event_upcoming), text(v, R.id.event_state));
        assertEquals(View.VISIBLE, v.findViewById(R.id.subtitle).getVisibility());
        // the stand-in starts it 48 hours after the hour it was asked in
        String left = text(v, R.id.subtitle);
        // The remaining time shows as hours, minutes and seconds, with the hours allowed to be 46
        // or 47. Minutes and seconds must each be between 00 and 59.
        assertTrue(left, left.matches("4[67]:[0-5]\\d:[0-5]\\d"));
        // A real sleep of over a second, plus idling, lets the countdown tick, so the shown text
        // must change.
        Thread.sleep(1100);
        idle(1000);
        assertNotEquals(left, text(v, R.id.subtitle));

        // The share button is taken from the portrait action bar, since this test never rotates.
        main.findViewById(R.id.ab_port).findViewById(R.id.btn_share).performClick();
        idle(100);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Winter Concert"));
    }
}
