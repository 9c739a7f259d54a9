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

import com.google.gson.JsonArray;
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

/** M20 live TV: the menu's EPG tab loads the guide, plays the first channel and records what is watched. */
@RunWith(RobolectricTestRunner.class)
public class EpgFragmentTest {
    @Rule public BackendRule backend = new BackendRule();

    private JsonObject watched() {
        JsonObject history = backend.server().state().getAsJsonObject("history").getAsJsonObject("u-demo");
        return history == null ? new JsonObject() : history.getAsJsonObject("liveChannel");
    }

    @Test
    public void guideOpensFromTheMenuAndSwitchingChannelIsRecorded() throws Exception {
        MainActivity main = MainStart.start();
        ViewGroup items = main.findViewById(R.id.left_menu_items_container);
        for (int i = 0; i < items.getChildCount(); i += 2) {
            if ("Live TV".equals(((TextView) items.getChildAt(i)).getText().toString())) items.getChildAt(i).performClick();
        }
        idle(600);
        EpgFragment epg = find(main, EpgFragment.class);
        RecyclerView grid = epg.getView().findViewById(R.id.epg);
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && watched().has("lc-1"));

        // News: City 24, Sport: Sport One, then all channels
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals(12, ((RecyclerView) epg.getView().findViewById(R.id.timeline)).getAdapter().getItemCount());
        assertTrue(watched().has("lc-1"));
        LiveChannel first = (LiveChannel) ((EpgAdapter) grid.getAdapter()).getItem(1);
        assertEquals(first.getCurrentProgramName(), ((TextView) epg.getView().findViewById(R.id.selected_channel_title)).getText().toString());
        assertEquals(View.VISIBLE, epg.getView().findViewById(R.id.surface_container).getVisibility());

        grid.scrollToPosition(3);
        idle(100);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> watched().has("lc-2") && skips() > 0);
        assertTrue(watched().has("lc-2"));
        assertEquals(1, skips());
    }

    /** Live-channel analytics posts that report the first channel as skipped. */
    private int skips() {
        int n = 0;
        JsonArray posts = backend.server().state().getAsJsonArray("analytics");
        for (JsonElement e : posts) {
            JsonObject o = e.getAsJsonObject();
            if ("liveChannel".equals(o.get("kind").getAsString()) && "lc-1".equals(o.getAsJsonObject("body").get("liveChannelId").getAsString())
                    && "skip".equals(o.getAsJsonObject("body").get("type").getAsString())) n++;
        }
        return n;
    }
}
