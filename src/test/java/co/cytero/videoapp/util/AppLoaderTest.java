/*
 * Routes a launch intent through SplashActivity until it starts MainActivity, then hands that
 * intent to a new AppLoader whose Callback is a recording proxy. Each test compares the calls it
 * recorded, as text, with the expected navigation. MainActivity itself is never built, so only
 * AppLoader's decisions are checked. describe turns each argument into short text, which keeps the
 * expected strings readable.
 */
package co.cytero.videoapp.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Deep-link routing: a web link or push extras on SplashActivity become one navigation call on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLoaderTest {
    /**
     * The rule is applied around every test; the backend supplies the channels and items that the
     * links name.
     */
    @Rule public BackendRule backend = new BackendRule();

    /**
     * A VideoItem becomes its uid, a Channel its id and a LeftMenuItem its type. An array becomes
     * its length, followed by its contents when the first element is a String, else by " items".
     * For example, {"videoId"} becomes "1[videoId]" and a two-episode array becomes "2 items".
     */
    private static String describe(Object arg) {
        if (arg instanceof VideoItem) return ((VideoItem) arg).uid;
        if (arg instanceof Channel) return ((Channel) arg).getChannelId();
        if (arg instanceof LeftMenuItem) return ((LeftMenuItem) arg).getType();
        if (arg instanceof Object[]) return ((Object[]) arg).length + (((Object[]) arg).length > 0 && ((Object[]) arg)[0] instanceof String ? Arrays.toString((Object[]) arg) : " items");
        return String.valueOf(arg);
    }

    /** The calls AppLoader makes for the intent SplashActivity hands to MainActivity. */
    private static List<String> route(Intent link) throws InterruptedException {
        // Filled from the proxy's handler in call order, so a test can check both which calls
        // happen and in what order.
        List<String> calls = new ArrayList<>();
        // The handler records the method name and each described argument, then returns null.
        // Callback methods that return a primitive would therefore fail with NullPointerException.
        AppLoader.Callback recorder = (AppLoader.Callback) Proxy.newProxyInstance(AppLoader.class.getClassLoader(),
                new Class<?>[]{AppLoader.Callback.class}, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) call.append(' ').append(describe(arg));
                    calls.add(call.toString());
                    return null;
                });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Up to 3000 rounds of about 20 ms; results answered on other threads need the sleep to
        // reach the main looper.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                // A new AppLoader for every route, so no state carries over from an earlier
                // intent.
                new AppLoader(recorder).handleOnStartAction(next);
                return calls;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("SplashActivity opened nothing");
    }

    /**
     * A VIEW intent on one fixed host; only the path differs between cases.
     */
    private static Intent web(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://watch.example.com" + path));
    }

    @Test
    public void eachWebLinkOpensItsItem() throws Exception {
        // The movie link opens details and then clears the extras in two calls, first videoId and
        // then contentType with channelId.
        assertEquals(Arrays.asList("openMovieOrSeriesDetails m-001 ch-movies", "removeExtras 1[videoId]", "removeExtras 2[contentType, channelId]"),
                route(web("/link/channels/ch-movies/movies/m-001")));
        assertEquals("openMovieOrSeriesDetails s-001 ch-series", route(web("/watch/channel/ch-series/series/s-001")).get(0));
        // The episode link gives a two-item list, index 1 and the series s-001.
        assertEquals("selectEpisode 2 items 1 s-001", route(web("/link/channels/ch-series/episodes/e-102")).get(0));
        // a video stays in the extras: the main screen plays it in its channel
        assertEquals(Arrays.asList("selectChannel ch-news", "removeExtras 2[contentType, channelId]"),
                route(web("/link/channels/ch-news/videos/v-001")));
        assertEquals("selectLiveEvent ch-live le-002", route(web("/link/channels/ch-live/live/le-002")).get(0));
        assertEquals("openChannelDetails ch-nature", route(web("/link/channels/ch-nature")).get(0));
        // The arguments are the menu item's type epg, index 0, guide epg-main and channel lc-2.
        assertEquals("selectEpg epg 0 epg-main lc-2", route(web("/link/epg/epg-main/channels/lc-2")).get(0));
    }

    @Test
    public void pushExtrasForAnItemOutsideTheChannelOrAnUnknownGuideFail() throws Exception {
        Intent push = new Intent().putExtra("contentType", "movie").putExtra("channelId", "ch-news").putExtra("videoId", "m-001");
        // A movie id paired with a channel that does not hold it fails, and the extras are still
        // cleared afterwards.
        assertEquals(Arrays.asList("onFailed", "removeExtras 2[contentType, channelId]"), route(push));
        // A guide link with no channel part fails too; epgId and channelId are removed.
        assertEquals(Arrays.asList("onFailed", "removeExtras 2[epgId, channelId]"), route(web("/link/epg/epg-none")));
    }
}
