/*
 * Drives MainActivity under Robolectric, with BackendRule in place, and checks what each browsing
 * screen shows and where taps lead. Each test starts the activity and then alternates between
 * acting and waiting. Actions are taps found by visible text or performClick on a view id. Waiting
 * uses settle, which interleaves idle(100) with real sleeps so answers produced on background
 * threads can be delivered, and await, which repeats settle until a condition holds. Assertions
 * read the screen through texts, which collects visible TextViews by id in depth-first order, so
 * expected lists follow layout order. Database checks go through offMain so the queries do not run
 * on the test's own thread.
 */
package co.cytero.videoapp;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.core.db.CyteroDatabase;
import co.cytero.core.db.model.DbChannelDetails;
import co.cytero.core.api.model.Channel;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.fragment.MoviesGridFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendRule;

import static co.cytero.videoapp.MainStart.find;
import static co.cytero.videoapp.MainStart.idle;
import static co.cytero.videoapp.MainStart.start;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discover, directory, channel details, movies grid, movie/series details, video info: from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * A new rule instance is made for each test, because JUnit creates a fresh test object per
     * test method.
     */
    @Rule public BackendRule backend = new BackendRule();

    /** Lets the server's answers (io threads) reach the main looper. */
    private static void settle() throws InterruptedException {
        // Each round calls idle(100) and then sleeps 30 ms of real time, so ten rounds give
        // background threads at least 300 ms to post their results.
        for (int i = 0; i < 10; i++) {
            idle(100);
            Thread.sleep(30);
        }
    }

    /** Settles until the condition holds (at most about a minute). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 settles, which is 200 × 300 ms of sleep, about 60 s. It returns
        // silently on timeout, so callers must assert the condition themselves afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) settle();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the label exactly; it
     * returns null when there is none, and partial matches never count.
     */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first search for the first view that has a click listener, starting with root itself;
     * it returns null if no view in the subtree has one.
     */
    private static View clickable(View root) {
        if (root.hasOnClickListeners()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = clickable(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the item that shows this text (the nearest clickable view around it). */
    static void tap(View root, String label) throws InterruptedException {
        await(() -> text(root, label) != null);
        // The view is looked up again because await only waits. If it is neither clickable nor
        // holds a view with a listener, the loop climbs parent by parent until one is; the click
        // then goes to that view, or to the first listener-bearing view inside it.
        View v = text(root, label);
        assertNotNull("'" + label + "' on screen", v);
        while (!v.isClickable() && clickable(v) == null) v = (View) v.getParent();
        (v.isClickable() ? v : clickable(v)).performClick();
        settle();
    }

    /**
     * A null root gives an empty list, so callers can pass a fragment's view before it exists.
     */
    private static List<String> texts(View root, int id) {
        List<String> list = new ArrayList<>();
        if (root == null) return list;
        // Only the matching view's own visibility is checked, not its ancestors'. Every view with
        // this id must be a TextView, or the cast throws.
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) list.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            list.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return list;
    }

    /**
     * Submits the work to a new single-thread executor and blocks until it finishes; a failure
     * inside the work comes back wrapped in an ExecutionException.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void discoverShowsFeaturedPlaylistsAndShelvesPerCategory() throws Exception {
        MainActivity main = start(new Intent());
        View discover = find(main, DiscoverFragment.class).getView();
        await(() -> texts(discover, R.id.title).contains("City Council Live Report"));
        // Waiting for the live report title first ensures the category's rows have arrived before
        // they are counted.
        RecyclerView rows = discover.findViewById(R.id.videos_superview);
        // featured, playlists, then the enabled channels of the category
        assertEquals(2 + 5, rows.getAdapter().getItemCount());
        assertEquals(3, ((ViewPager) discover.findViewById(R.id.featured_videos)).getAdapter().getCount());
        assertEquals(asList("Playlists", "News Now"), texts(rows, R.id.channel_title).subList(0, 2));
        assertTrue(texts(rows, R.id.title).containsAll(asList("Morning mix", "City Council Live Report")));

        // Switching category rebuilds the rows, so the RecyclerView is fetched again below rather
        // than reused.
        tap(discover, "Movies & Series");
        await(() -> texts(discover, R.id.title).contains("Harbor Lights"));
        rows = discover.findViewById(R.id.videos_superview);
        // The movies category has one fixed row plus four channel rows and a single featured page.
        assertEquals(1 + 4, rows.getAdapter().getItemCount());
        assertEquals(1, ((ViewPager) discover.findViewById(R.id.featured_videos)).getAdapter().getCount());
    }

    @Test
    public void directoryListsTheChannelsThatStartRewroteIntoRoom() throws Exception {
        CyteroDatabase db = CyteroApplication.getInstance().getDb();
        // A row with an id the backend does not send is stored before start, to show that start
        // replaces the table rather than adding to it.
        DbChannelDetails stale = new DbChannelDetails();
        stale.setId("ch-gone");
        offMain(() -> { db.channelDetailsDao().insert(stale); return null; });
        MainActivity main = start(new Intent());
        tap(main.getWindow().getDecorView(), "Channels");

        View directory = find(main, DirectoryFragment.class).getView();
        List<String> names = asList("News Now", "Nature Hour", "Movie Night", "Series Box", "Live Events");
        assertEquals(names, texts(directory, R.id.title));
        List<String> stored = offMain(() -> {
            List<String> ids = new ArrayList<>();
            // Titles are read in insertion order. The stale row would make a sixth entry, so
            // equality with the five names proves it was removed.
            try (Cursor c = db.query("select title from channel_details order by rowId", null)) {
                while (c.moveToNext()) ids.add(c.getString(0));
            }
            return ids;
        });
        assertEquals(names, stored);

        tap(directory, "Nature Hour");
        assertEquals("Nature Hour", texts(find(main, ChannelDetailsFragment.class).getView(), R.id.title).get(0));
    }

    @Test
    public void channelDetailsShowHeaderAndTheChannelsVideos() throws Exception {
        MainActivity main = start(new Intent());
        View discover = find(main, DiscoverFragment.class).getView();
        tap(discover, "News Now");

        View details = find(main, ChannelDetailsFragment.class).getView();
        await(() -> texts(details, R.id.title).contains("Weather Week Ahead"));
        // the featured videos under the details stop turning
        ViewPager featured = discover.findViewById(R.id.featured_videos);
        // The page is sampled, then 6000 ms of idling pass; an unchanged index means the featured
        // pager did not advance while the details covered it.
        int page = featured.getCurrentItem();
        idle(6000);
        assertEquals(page, featured.getCurrentItem());
        assertEquals(View.VISIBLE, details.findViewById(R.id.channel_title_container).getVisibility());
        // The channel's own name is the first title, ahead of its three videos, because texts
        // walks the header before the list.
        assertEquals(asList("News Now", "Morning Headlines", "City Council Live Report", "Weather Week Ahead"),
                texts(details, R.id.title));
        // Back must pop only the details fragment and leave discover in place.
        main.onBackPressed();
        idle(100);
        assertNull(find(main, ChannelDetailsFragment.class));
        assertNotNull(find(main, DiscoverFragment.class));
    }

    @Test
    public void movieSearchResultsShowInOneGridThatOpensDetails() throws Exception {
        MainActivity main = start(new Intent());
        main.findViewById(R.id.btn_search_open).performClick();
        ((TextView) main.findViewById(R.id.search_text)).setText("a");
        // Typing "a" matches two movies; the wait needs both the grid fragment and at least one
        // title inside it.
        await(() -> find(main, MoviesGridFragment.class) != null && !texts(find(main, MoviesGridFragment.class).getView(), R.id.title).isEmpty());
        MoviesGridFragment grid = find(main, MoviesGridFragment.class);
        assertEquals(asList("The Long Road", "Harbor Lights"), texts(grid.getView(), R.id.title));
        tap(grid.getView(), "Harbor Lights");
        assertNotNull(find(main, MovieInfoFragment.class));
        // a movie without extras shows its description and credits in the scrolling part
        View description = find(main, MovieInfoFragment.class).getView().findViewById(R.id.description_sc);
        await(() -> description.isShown());
        assertTrue(((TextView) description).getText().toString().startsWith("A lighthouse keeper"));
        // The first back closes the movie details and returns to the grid; the second closes the
        // results.
        main.onBackPressed();
        idle(100);
        assertNotNull(find(main, MoviesGridFragment.class));
        main.onBackPressed();
        idle(100);
        // back from the details, then back out of the results: no second grid is left behind
        assertNull(find(main, MoviesGridFragment.class));
    }

    @Test
    public void videoSearchResultsPlayInThePagerInsteadOfTheMoviesGrid() throws Exception {
        MainActivity main = start(new Intent());
        main.findViewById(R.id.btn_search_open).performClick();
        ((TextView) main.findViewById(R.id.search_text)).setText("otter");
        await(() -> find(main, MoviesGridFragment.class) != null);
        // The grid appears first for movie results; switching to the videos tab must remove it and
        // hand the first video to DataProvider.
        main.findViewById(R.id.search_tab_videos).performClick();
        DataProvider data = DataProvider.getInstance();
        await(() -> data.getCurrentVideo() != null);
        assertEquals("River Otters at Play", data.getCurrentVideo().getTitle());
        assertTrue(data.isSearchChannelSelected());
        assertNull(find(main, MoviesGridFragment.class));
    }

    @Test
    public void seriesDetailsListSeasonsAndEpisodes() throws Exception {
        MainActivity main = start(new Intent());
        tap(main.getWindow().getDecorView(), "Channels");
        tap(find(main, DirectoryFragment.class).getView(), "Series Box");
        tap(find(main, ChannelDetailsFragment.class).getView(), "Kitchen Stories");

        View details = find(main, MovieInfoFragment.class).getView();
        await(() -> texts(details, R.id.title).contains("E2. Soup"));
        // The subtitle joins genre and year, then appends the last part with no separator.
        assertEquals("Food (2026)G", ((TextView) details.findViewById(R.id.subtitle)).getText().toString());
        await(() -> details.findViewById(R.id.play_movie).isEnabled());
        assertTrue(details.findViewById(R.id.play_movie).isEnabled());
        assertNotNull(text(details.findViewById(R.id.tabs), "Episodes"));
        // Index 0 is the series' own title, so the episode titles start at index 1.
        assertEquals(asList("E1. Bread", "E2. Soup"), texts(details, R.id.title).subList(1, 3));
        tap(details, "Season 2");
        await(() -> texts(details, R.id.title).contains("E2. Cake"));
        assertEquals(asList("E1. Pasta", "E2. Cake"), texts(details, R.id.title).subList(1, 3));

        // an episode plays in the video pager with its season around it
        tap(details, "E1. Pasta");
        DataProvider data = DataProvider.getInstance();
        await(() -> data.getCurrentVideo() != null);
        assertEquals("e-201", data.getCurrentVideo().uid);
        // A queue size of 2 equals the two episodes of season 2, so the tapped episode plays with
        // its season queued around it.
        assertEquals(2, data.getQueueSize());
        assertEquals("s-001", data.getSeries().uid);
        assertTrue(find(main, MovieInfoFragment.class).isHidden());
    }

    @Test
    public void movieDetailsListExtras() throws Exception {
        MainActivity main = start(new Intent());
        tap(find(main, DiscoverFragment.class).getView(), "The Long Road");

        View details = find(main, MovieInfoFragment.class).getView();
        await(() -> texts(details, R.id.title).contains("The Long Road: Making Of"));
        // The genres are joined with " | ", the year is in parentheses, and the last part follows
        // with no space.
        assertEquals("Drama | Road movie (2024)PG", ((TextView) details.findViewById(R.id.subtitle)).getText().toString());
        assertEquals(asList("The Long Road", "The Long Road: Making Of"), texts(details, R.id.title));
    }

    @Test
    public void videoInfoOpensFromDiscoverAndShowsTheVideo() throws Exception {
        MainActivity main = start(new Intent());
        View discover = find(main, DiscoverFragment.class).getView();
        await(() -> discover.findViewById(R.id.info) != null);
        discover.findViewById(R.id.info).performClick();
        // The info button starts InfoActivity for result; the test builds that activity itself
        // from the recorded intent.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        await(() -> !texts(info.getWindow().getDecorView(), R.id.name).isEmpty());
        assertEquals(asList("Morning Headlines"), texts(info.getWindow().getDecorView(), R.id.name));
        assertEquals(asList("The news of the day in five minutes."), texts(info.getWindow().getDecorView(), R.id.description));
        info.findViewById(R.id.btn_close).performClick();
        idle(100); // ButterKnife's click debouncing is let go by a posted task
        assertTrue(info.isFinishing());
    }
}
