/*
 * Runs the app under Robolectric against the backend rule's server and checks what playback sets
 * off: an IMA pre-roll ad before content, analytics posts recorded in the server state, the
 * Youbora plugin's options, and the subtitle choice kept in preferences. Each test opens a channel
 * item through the MainStart helpers and waits on the playback state. It then reads private fields
 * by reflection, or the server's "analytics" array through posted(). The ad flag is static factory
 * state, so the @After hook turns it off again and it cannot leak into later tests.
 */
package co.cytero.videoapp.playback;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;
import co.cytero.videoapp.ui.fragment.LandscapeActionBarFragment;
import co.cytero.videoapp.ui.fragment.videos.VideosFragment;
import co.cytero.videoapp.util.PlaybackState;

import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.npaw.youbora.lib6.plugin.Plugin;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubs.backend.BackendRule;

import static co.cytero.videoapp.MainStart.waitFor;
import static co.cytero.videoapp.MainStart.find;
import static co.cytero.videoapp.MainStart.idle;
import static co.cytero.videoapp.MainStart.openChannelItem;
import static co.cytero.videoapp.MainStart.toLandscape;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** What hangs on the player: ads before a video, video and page analytics, the Youbora config, subtitles. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
    /**
     * A fresh backend per test, so the "analytics" array that posted() scans holds only this
     * test's posts.
     */
    @Rule public BackendRule backend = new BackendRule();

    @After
    public void noAds() {
        // Only the ad test sets this static flag, and every other test expects content to play
        // without an ad.
        ImaSdkFactory.setStandInAdAvailable(false);
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, so the loop climbs the
     * superclasses until one declares the name. setAccessible lets private fields be read. After
     * Object, the superclass is null and the loop ends with NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Whether the analytics stand-in got a post of this kind whose body holds all the texts. */
    private boolean posted(String kind, String... texts) {
        // Each entry carries a "kind" string and a JSON "body". The body is matched as its
        // serialized text, quotes included, which is why callers pass fragments such as "\"end\"".
        for (JsonElement e : backend.server().state().getAsJsonArray("analytics")) {
            JsonObject o = e.getAsJsonObject();
            String body = o.get("body").toString();
            // With no texts, allMatch over an empty stream is true, so any post of the kind
            // matches.
            if (kind.equals(o.get("kind").getAsString()) && Arrays.stream(texts).allMatch(body::contains)) return true;
        }
        return false;
    }

    @Test
    public void theChannelsAdPlaysBeforeTheVideoWithItsMacrosFilledAndTheContentGoesOnAfterIt() throws Exception {
        ImaSdkFactory.setStandInAdAvailable(true);
        MainActivity main = openChannelItem("ch-sponsored", 0);
        VideosFragment videos = find(main, VideosFragment.class);
        // While the ad runs, content must sit auto-paused rather than playing.
        waitFor(videos::isAdsMode);
        assertEquals(PlaybackState.AUTO_PAUSED, main.getPlaybackState());

        // Two reflective hops, first to the ads manager's imaAds field and then to its mAdsLoader.
        // The first recorded request's ads response is the VMAP that the app built.
        AdsLoader loader = (AdsLoader) field(field(main.getPlaybackManager().getMAdsManager(), "imaAds"), "mAdsLoader");
        String vmap = loader.getStandInRequests().get(0).getAdsResponse();
        assertTrue(vmap, vmap.contains("<vmap:AdBreak timeOffset=\"start\""));
        assertTrue(vmap, vmap.contains("https://pubads.g.doubleclick.net/gampad/ads?iu=net/app&sz=640x480&"));
        // The second clause matters because contains("rdid=") would also pass if the id were
        // filled in as an empty string.
        assertTrue(vmap, vmap.contains("rdid=" + Session.getInstance().getGAID()) && !Session.getInstance().getGAID().isEmpty());

        // Advances the looper 5 s so the ad can run out. The wait then needs both ads mode off and
        // content PLAYING, and an adImpression video post for v-005 proves the ad was reported.
        idle(5_000);
        waitFor(() -> !videos.isAdsMode() && main.getPlaybackState() == PlaybackState.PLAYING);
        assertTrue(posted("video", "v-005", "adImpression"));
    }

    @Test
    public void pageAndVideoActionsAndWatchTimeArePosted() throws Exception {
        MainActivity main = openChannelItem("ch-movies", 0);
        // The page post for m-001 comes from opening the movie screen, before play is pressed.
        waitFor(() -> posted("page", "m-001"));
        waitFor(() -> find(main, co.cytero.videoapp.ui.activity.movie.MovieInfoFragment.class).getView().findViewById(R.id.play_movie).isEnabled());
        main.findViewById(R.id.play_movie).performClick();
        waitFor(() -> main.getPlaybackState() == PlaybackState.PREPARED);
        // Playback is only PREPARED at this point, and the toggle starts it.
        find(main, VideosFragment.class).getCurrentViewHolder().togglePlayback.performClick();
        // the watched time is counted on the wall clock, the stand-in player runs on the looper's
        Thread.sleep(5_100);
        // The 5.1 s sleep makes the wall-clock count reach 5, and the minute of looper time
        // carries playback to its end. The trailing comma in "\"watched\":5," keeps a value such
        // as 50 from matching.
        idle(60_000);
        waitFor(() -> posted("video", "m-001", "\"end\"") && posted("watch", "m-001", "\"watched\":5,"));
        assertTrue(posted("video", "m-001", "\"load\""));
        assertTrue(posted("page", "/playback/channels/ch-movies/movies/m-001"));
    }

    @Test
    public void theYouboraPluginGetsTheAccountAndThePlayedVideo() throws Exception {
        MainActivity main = openChannelItem("ch-news", 0);
        waitFor(() -> main.getPlaybackState() == PlaybackState.PREPARED);
        // The plugin is read from the local player's private youboraPlugin field, so these checks
        // hold once the player is PREPARED.
        Plugin plugin = (Plugin) field(main.getPlaybackManager().getLocalPlayer(), "youboraPlugin");
        assertEquals("demo", plugin.getOptions().getAccountCode());
        assertEquals("Morning Headlines", plugin.getOptions().getContentTitle());
        assertTrue(plugin.getOptions().getContentResource().endsWith("/media/v-001.mp4"));
        assertEquals("android", plugin.getOptions().getExtraparam1());
        assertEquals(Boolean.FALSE, plugin.getOptions().getContentIsLive());
        // The plugin's adapter must wrap the very player instance the local player holds, not a
        // copy or a second player.
        assertSame(field(main.getPlaybackManager().getLocalPlayer(), "mPlayer"), plugin.getAdapter().getPlayer());
        // Exactly these two calls, in this order, and nothing else by the time the player is
        // prepared.
        assertEquals(Arrays.asList("init", "setAdapter"), plugin.getEvents());
    }

    @Test
    public void theSubtitlesChosenInThePlayerSettingsAreKept() throws Exception {
        MainActivity main = openChannelItem("ch-nature", 0);
        waitFor(() -> main.getPlaybackState() == PlaybackState.PREPARED);
        // The player-settings button lives on the landscape action bar, so the screen is turned
        // first.
        toLandscape(main);

        RadioGroup choices = openSettings(main);
        // Three subtitle choices, with the first checked before any choice is made and German at
        // index 2.
        assertEquals(3, choices.getChildCount());
        assertTrue(((RadioButton) choices.getChildAt(0)).isChecked());
        RadioButton german = (RadioButton) choices.getChildAt(2);
        assertEquals("Deutsch", german.getText().toString());
        german.setPressed(true);
        german.performClick();
        idle(100);
        // The choice is stored twice, as the shown label under the id key and as the language code
        // "de" under the language key.
        assertEquals("Deutsch", co.cytero.common.utils.Prefs.INSTANCE.defaultPrefs().getString(ClosedCaptionsManager.KEY_SUBTITLES_ID, null));
        assertEquals("de", co.cytero.common.utils.Prefs.INSTANCE.defaultPrefs().getString(ClosedCaptionsManager.KEY_SUBTITLES_LANG, null));

        // Reopening builds a new dialog, so the German button being checked shows that the stored
        // choice is read back.
        assertTrue(((RadioButton) openSettings(main).getChildAt(2)).isChecked());
    }

    /**
     * Clicks the settings button and idles 100 ms so the dialog shows. It then takes the radio
     * group inside the cc_block of the latest dialog, which must be the settings dialog.
     */
    private static RadioGroup openSettings(MainActivity main) {
        find(main, LandscapeActionBarFragment.class).getView().findViewById(R.id.btn_player_settings).performClick();
        idle(100);
        return ShadowDialog.getLatestDialog().findViewById(R.id.cc_block).findViewById(R.id.group);
    }
}
