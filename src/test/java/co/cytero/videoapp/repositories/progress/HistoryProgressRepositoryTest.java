/*
 * Exercises HistoryProgressRepository across guest and logged-in use over one shared cache. A
 * guest repository must ignore a short item and treat a nearly finished movie as finished from 0.
 * After login, a new repository keeps 120 s locally at once and posts it to the server's history,
 * which is polled. A third repository loading over the same cache must get 120 s back, not
 * finished.
 */
package co.cytero.videoapp.repositories.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.cytero.common.cache.CacheRepository;
import co.cytero.common.data.DataRepository;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.IProgressState;
import co.cytero.videoapp.data.Session;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendRule;

/** The watch-video progress: saved locally at once and posted to the history endpoint, read back from the server; short items aren't tracked. */
@RunWith(RobolectricTestRunner.class)
public class HistoryProgressRepositoryTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * A movie item whose duration is in milliseconds and whose URL is built from the uid.
     */
    private static VideoItem movie(String uid, long durationMs) {
        VideoItem item = new VideoItem();
        item.uid = uid;
        item.setVideoType("movie");
        item.setDuration(durationMs);
        item.setUrl("http://127.0.0.1/media/" + uid + ".mp4", "mp4");
        return item;
    }

    /**
     * Polls every 50 ms up to 1200 times, about a minute, then asserts, so a timeout fails the
     * test right here.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The history is keyed by user "u-demo" and then by type. Before anything is posted for that
     * user there is no entry, and an empty object stands in for it.
     */
    private JsonObject serverMovies() {
        JsonObject history = backend.server().state().getAsJsonObject("history").getAsJsonObject("u-demo");
        return history == null ? new JsonObject() : history.getAsJsonObject("movie");
    }

    @Test
    public void progressIsKeptLocallyForGuestsAndPostedAndReadBackWhenLoggedIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CacheRepository cache = new CacheRepository(context);
        VideoItem movie = movie("m-001", 5_400_000L);

        HistoryProgressRepository guest = new HistoryProgressRepository(context, cache);
        // 479,999 ms is one millisecond under eight minutes, and at that length no progress state
        // is kept at all.
        VideoItem shortMovie = movie("x-short", 479_999L);
        guest.saveProgress(shortMovie, 100);
        assertNull(guest.getProgressState(shortMovie));
        // under a minute left counts as finished and starts again at 0
        guest.saveProgress(movie, 5_341);
        IProgressState finished = guest.getProgressState(movie);
        assertTrue(finished.isFinished());
        assertEquals(0, finished.getProgressInSec());

        new DataRepository(cache, context).login("demo@example.com", "demo1234").blockingFirst();
        Session.getInstance().saveAuthorization("demo@example.com", "demo1234");
        // Built after the login and the stored authorization, so this repository works as a
        // logged-in user and posts.
        HistoryProgressRepository repository = new HistoryProgressRepository(context, cache);
        repository.saveProgress(movie, 120);
        // The local state is readable at once, before the asynchronous post reaches the server.
        assertEquals(120, repository.getProgressState(movie).getProgressInSec());
        await(() -> serverMovies().has("m-001"));
        assertEquals(120, serverMovies().getAsJsonObject("m-001").get("progress").getAsLong());
        // Short items are never posted either.
        assertFalse(serverMovies().has("x-short"));

        // A new repository over the same cache; its states arrive asynchronously after loading
        // starts, hence the await.
        HistoryProgressRepository fresh = new HistoryProgressRepository(context, cache);
        fresh.loadingProgresses();
        await(() -> fresh.getProgressState(movie) != null);
        assertEquals(120, fresh.getProgressState(movie).getProgressInSec());
        assertFalse(fresh.getProgressState(movie).isFinished());
    }
}
