/*
 * Opens Live TV from the left menu and checks the EPG screen. The guide must list channels with a
 * twelve-slot timeline and show the first channel's current programme with its player surface
 * visible. The first channel must be recorded in the server's liveChannel history. Clicking
 * another channel must record it as well and send exactly one report about how the first channel
 * was watched.
 */
package co.cytero.videoapp.ui.fragment.epg;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.MainStart;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.adapter.epg.channels.EpgAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendRule;

import static co.cytero.videoapp.MainStart.find;
import static co.cytero.videoapp.MainStart.idle;
import static co.cytero.videoapp.MainStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Live TV: the menu's EPG tab loads the guide, plays the first channel and records what is watched. */
@RunWith(RobolectricTestRunner.class)
public class EpgFragmentTest {
    @Rule public BackendRule backend = new BackendRule();

    /**
     * The history is keyed by user "u-demo" and then by "liveChannel". Before anything is recorded
     * for that user there is no entry, and an empty object stands in for it.
     */
    private JsonObject watched() {
        JsonObject history = backend.server().state().getAsJsonObject("history").getAsJsonObject("u-demo");
        return history == null ? new JsonObject() : history.getAsJsonObject("liveChannel");
    }

    @Test
    public void guideOpensFromTheMenuAndSwitchingChannelIsRecorded() throws Exception {
        MainActivity main = MainStart.start();
        ViewGroup items = main.findViewById(R.id.left_menu_items_container);
        // Only every second child is read as a TextView. The menu items sit at even positions, and
        // the children between them are skipped.
        for (int i = 0; i < items.getChildCount(); i += 2) {
            if ("Live TV".equals(((TextView) items.getChildAt(i)).getText().toString())) items.getChildAt(i).performClick();
        }
        // Gives the fragment switch and the guide request time to start before the fragment is
        // looked up.
        idle(600);
        EpgFragment epg = find(main, EpgFragment.class);
        RecyclerView grid = epg.getView().findViewById(R.id.epg);
        // Waits for both the guide and the history record, since they arrive independently.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && watched().has("lc-1"));

        // News: City 24, Sport: Sport One, then all channels
        assertEquals(7, grid.getAdapter().getItemCount());
        // Twelve timeline slots, one per half hour of EpgRefresher's six-hour window.
        assertEquals(12, ((RecyclerView) epg.getView().findViewById(R.id.timeline)).getAdapter().getItemCount());
        assertTrue(watched().has("lc-1"));
        // the selected channel's programme on air
        String onAir = ((TextView) epg.getView().findViewById(R.id.selected_channel_title)).getText().toString();
        boolean listed = false;
        // Position 1 is City 24, the first channel under its heading. The title on air must be one
        // of its guide entries.
        for (LiveChannel.Entry e : ((LiveChannel) ((EpgAdapter) grid.getAdapter()).getItem(1)).epg.entries) listed |= e.title.equals(onAir);
        assertTrue(onAir, listed);
        assertEquals(View.VISIBLE, epg.getView().findViewById(R.id.surface_container).getVisibility());

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // grid scrolls first and idles.
        grid.scrollToPosition(3);
        idle(100);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> watched().has("lc-2") && reports() > 0);
        assertTrue(watched().has("lc-2"));
        // Exactly one report for lc-1, so the switch is not reported twice, as both a skip and a
        // watch.
        assertEquals(1, reports());
    }

    /** Posts that report how the first channel was watched: a skip, or a watch time when it played 5 s or more. */
    private int reports() {
        int n = 0;
        for (JsonElement e : backend.server().state().getAsJsonArray("analytics")) {
            JsonObject o = e.getAsJsonObject();
            String kind = o.get("kind").getAsString();
            JsonObject body = o.getAsJsonObject("body");
            if (("liveChannelWatch".equals(kind) || "liveChannel".equals(kind) && "skip".equals(body.get("type").getAsString()))
                    && "lc-1".equals(body.get("liveChannelId").getAsString())) n++;
        }
        return n;
    }
}
