/*
 * Builds a SearchRepository on the Robolectric application while BackendRule serves requests. It
 * subscribes to the repository's loading-state and search-state streams, keeping only the latest
 * of each. Tests drive it with active() or waiting(), the filter type and query setters, and
 * loadData(). awaitLoaded then polls until loading ends and reads the items from the last search
 * state.
 */
package co.cytero.videoapp.ui.viewmodel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.ui.viewmodel.search.SearchState.FilterType;
import co.cytero.videoapp.ui.viewmodel.search.SearchState.LoadingState;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendRule;

/** The search rules: each tab's search template against the search stand-in, paging until an empty page, nothing sent for an empty or inactive query. */
@RunWith(RobolectricTestRunner.class)
public class SearchRepositoryTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private SearchRepository repository;
    private LoadingState loading;
    private SearchState state;

    @Before
    public void setUp() {
        repository = new SearchRepository(RuntimeEnvironment.getApplication());
        // Both subscriptions are made before any setter runs, so no emission from a search is
        // missed; each field simply holds the most recent value.
        repository.onLoadingStateChanged().subscribe(s -> loading = s);
        repository.onSearchState().subscribe(s -> state = s);
    }

    /**
     * Returns the item list of the search state seen once loading has stopped, not a list captured
     * at the moment the query was set.
     */
    private ArrayList<VideoItem> search(FilterType type, String query) throws InterruptedException {
        repository.setFilterType(type);
        repository.setFilterQuery(query);
        return awaitLoaded();
    }

    private ArrayList<VideoItem> awaitLoaded() throws InterruptedException {
        // Bounded at 2400 rounds of 25 ms, about 60 seconds. On timeout it returns whatever the
        // state holds, so a stuck search fails the assertions rather than hanging the run.
        for (int i = 0; i < 2400 && loading.isLoading(); i++) {
            Thread.sleep(25);
            // Results are delivered through the main looper, so it is idled each round for the
            // loading state to change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return state.getVideoItems();
    }

    @Test
    public void eachTabSearchesWithItsTemplate() throws Exception {
        // The repository must be active before queries are set; emptyOrInactiveQuerySendsNothing
        // shows a query set while waiting sends nothing.
        repository.active();
        assertEquals("Harbor Lights", search(FilterType.MOVIES, "harbor").get(0).getTitle());
        assertEquals("Kitchen Stories", search(FilterType.SERIES, "kitchen").get(0).getTitle());
        ArrayList<VideoItem> scenes = search(FilterType.SCENES, "splash");
        assertEquals(1, scenes.size());
        assertEquals("splash", scenes.get(0).getTag());
        ArrayList<VideoItem> videos = search(FilterType.VIDEOS, "otter");
        assertEquals("River Otters at Play", videos.get(0).getTitle());
        // After each search the state asks for the shown videos to be reset, so a new tab or query
        // starts a fresh first page instead of appending.
        assertEquals(LoadingState.FIRST_PAGE_LOADED, loading);
        assertTrue(state.isResetVideosRequested());
    }

    @Test
    public void nextPageStartsAtTheShownCountUntilAnEmptyPage() throws Exception {
        repository.active();
        // The single letter matches more than one item, giving a real first page to page on from.
        int first = search(FilterType.VIDEOS, "e").size();
        assertTrue(first > 1);
        // The received count equals the shown count, and the next page is expected to start at
        // that offset.
        assertEquals(first, state.getLastReceivedCount());

        repository.loadData();
        // loadData switches to LOADING_MORE at once, before any looper work runs, so the state can
        // be checked straight after the call.
        assertEquals(LoadingState.LOADING_MORE, loading);
        // The second page comes back empty: the list keeps its first-page size and loading becomes
        // FULLY_LOADED. A further loadData then changes nothing.
        assertEquals(first, awaitLoaded().size());
        assertEquals(LoadingState.FULLY_LOADED, loading);
        repository.loadData();
        assertEquals(LoadingState.FULLY_LOADED, loading);
    }

    @Test
    public void emptyOrInactiveQuerySendsNothing() throws Exception {
        // While waiting, setting a non-empty query leaves loading IDLE. After active(), an empty
        // query does the same and the item list stays empty.
        repository.waiting();
        repository.setFilterQuery("otter");
        assertEquals(LoadingState.IDLE, loading);
        repository.active();
        repository.setFilterQuery("");
        assertEquals(LoadingState.IDLE, loading);
        assertTrue(state.getVideoItems().isEmpty());
    }
}
