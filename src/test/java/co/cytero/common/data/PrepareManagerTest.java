/*
 * Checks what PrepareManager.prepare does for a guest against the HTTP backend of BackendRule. A
 * free video emits the item with a play URL on that server, while each refused video emits no
 * item, fails with a LoadUrlException of a given ExceptionType and still has its placeholder URL
 * written into the item. One PrepareManager and one cache serve all four calls in order.
 */
package co.cytero.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.cytero.common.cache.CacheRepository;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.data.Session;

import android.content.Context;

import io.reactivex.observers.TestObserver;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendRule;

/** The watch-video play-url outcomes for a guest, against the backend stand-in: free plays, the rest get their placeholder URL. */
@RunWith(RobolectricTestRunner.class)
public class PrepareManagerTest {

    /**
     * Runs the backend server for each test; its baseUrl is what a free play URL has to start
     * with.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    private PrepareManager prepareManager() {
        Context context = RuntimeEnvironment.getApplication();
        // the play URL's [DEVICE_ID] macro is filled from the session's advertising id
        Session.getInstance().setGAID("00000000-0000-0000-0000-000000000000");
        // The same CacheRepository goes to both DataRepository and PrepareManager, so both read
        // and write one cache.
        CacheRepository cache = new CacheRepository(context);
        return new PrepareManager(new DataRepository(cache, context), cache);
    }

    private static VideoItem item(String uid) {
        VideoItem item = new VideoItem();
        item.uid = uid;
        item.setVideoType("video");
        return item;
    }

    /**
     * Passes only if prepare fails without emitting and its first error is a LoadUrlException; any
     * other error fails the cast with ClassCastException. The uid is the assertion message, so a
     * failure names the item.
     */
    private static void assertBlocked(PrepareManager manager, String uid, ExceptionType type, String placeholder) {
        VideoItem item = item(uid);
        TestObserver<VideoItem> observer = manager.prepare(item).test();
        // Waits at most 60 s; a stream still open after that fails at the following checks rather
        // than hanging.
        observer.awaitTerminalEvent(60, TimeUnit.SECONDS);
        observer.assertNoValues();
        assertEquals(uid, type, ((LoadUrlException) observer.errors().get(0)).getExceptionType());
        assertEquals(uid, placeholder, item.getUrl());
    }

    @Test
    public void freeGivesTheUrlAndBlockedItemsGetTheirPlaceholders() {
        PrepareManager manager = prepareManager();

        // blockingFirst rethrows the stream's error, so a refused free video fails here.
        VideoItem free = manager.prepare(item("v-001")).blockingFirst();
        assertTrue(free.getUrl(), free.getUrl().startsWith(backend.server().baseUrl()) && free.getUrl().endsWith("v-001.mp4"));

        assertBlocked(manager, "v-002", ExceptionType.LOGIN_REQUIRED, "video/unauthorized");
        assertBlocked(manager, "v-004", ExceptionType.PRIVATE, "video/private");
        assertBlocked(manager, "no-such-video", ExceptionType.UNPLAYABLE, "video/unplayable");
    }
}
