/*
 * Plays videos in VideoExampleActivity the way the TV app starts it, against the shared
 * BackendServer and a player whose default media duration the setup fixes. Tests reach a card
 * through MainActivity's browse rows, take the intent it starts and build the player activity from
 * it. Playback time advances only when watch moves the main looper clock, and waitForPlaying
 * detects the current title from the view tree. Covers saved progress and playing on through a
 * channel, an ad before the video, series episodes with refused ones skipped, and the hand-off to
 * the YouTube app.
 */
package co.cytero.tvapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.models.Card;
import co.cytero.tvapp.models.CardListRow;
import co.cytero.tvapp.models.UserData;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zinio.zinio.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Play video and play next: VideoExampleActivity as the TV app starts it, on the player stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class VideoExampleActivityTest {
    /**
     * Set as ANDROID_ID in each setup; the server keys its "screens" state by this id.
     */
    private static final String DEVICE_ID = "tv-device-1";
    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = BackendServer.shared();
        mServer.reset();
        // Clearing the UserData singleton drops the login state of an earlier test.
        UserData.instance = null;
        // each test has a new app: the browse data's singleton of an earlier one goes
        Field categories = CategoriesLab.class.getDeclaredField("sCategoriesLab");
        categories.setAccessible(true);
        categories.set(null, null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // long enough for the history to keep its progress (8 minutes and up)
        BaseMediaSource.standInDefaultDurationMs = 600_000;
        // No ad plays unless a test turns ads on.
        ImaSdkFactory.setStandInAdAvailable(false);
    }

    private static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Gives DEVICE_ID a screen with userId u-demo, so the app starts logged in and its history is
     * saved under that user.
     */
    private void logIn() {
        JsonObject screen = new JsonObject();
        screen.addProperty("code", "123456");
        screen.addProperty("userId", "u-demo");
        synchronized (mServer) {
            mServer.state().getAsJsonObject("screens").add(DEVICE_ID, screen);
        }
    }

    /** The browse screen's page at this position, once it shows the row of that title with cards. */
    private CardListRow row(MainActivity main, int page, String title) {
        // Waits for MainFragment; page 0 is the home page, and any other page is selected and
        // awaited as a new fragment before its rows are searched.
        waitUntil("the browse screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MainFragment);
        MainFragment browse = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        waitUntil("the home page", () -> !browse.getChildFragmentManager().getFragments().isEmpty());
        if (page > 0) {
            Fragment home = browse.getChildFragmentManager().getFragments().get(0);
            browse.setSelectedPosition(page);
            waitUntil("the page", () -> browse.getChildFragmentManager().getFragments().get(0) != home);
        }
        waitUntil("the rows", () -> browse.getChildFragmentManager().getFragments().get(0) instanceof ChannelRowsFragment);
        ObjectAdapter rows = ((ChannelRowsFragment) browse.getChildFragmentManager().getFragments().get(0)).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            if (title.equals(((Row) rows.get(i)).getHeaderItem().getName())) {
                CardListRow row = (CardListRow) rows.get(i);
                // Waits until the row has cards, since rows appear before their content loads.
                waitUntil("cards", () -> row.getAdapter().size() > 0);
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static Card card(CardListRow row, String title) {
        for (int i = 0; i < row.getAdapter().size(); i++) {
            if (title.equals(((Card) row.getAdapter().get(i)).getTitle())) return (Card) row.getAdapter().get(i);
        }
        throw new AssertionError("no card " + title);
    }

    /** Starts VideoExampleActivity with the intent the browse screen starts for this card of the home page. */
    private ActivityController<VideoExampleActivity> play(String rowTitle, String cardTitle) {
        // Builds MainActivity, finds the card on the home page, then starts VideoExampleActivity
        // with the intent playVideo started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Card card = card(row(main, 0, rowTitle), cardTitle);
        main.playVideo(card.getChannel(), card.getVideo());
        return Robolectric.buildActivity(VideoExampleActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Depth-first concatenation of every TextView's text, each followed by '|'; with "Morning
     * Headlines" as the first text the result starts "Morning Headlines|".
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * The first TextView in depth-first order whose text equals the given text, or null.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the player plays this title (the screen is kept on while it plays). */
    private static void waitForPlaying(VideoExampleActivity activity, String title) {
        // Needs both the title as the first text on screen and FLAG_KEEP_SCREEN_ON set, since the
        // title alone can show before playback begins.
        waitUntil(title + " playing", () -> texts(activity.getWindow().getDecorView()).startsWith(title + "|")
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * Advances the main looper clock by this many seconds without waiting in real time.
     */
    private static void watch(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aVideoSavesItsProgressThenTheChannelPlaysOnToItsEnd() {
        logIn();
        ActivityController<VideoExampleActivity> controller = play("News Now", "Morning Headlines");
        VideoExampleActivity activity = controller.get();
        assertTrue(activity.getIntent().getBooleanExtra(VideoExampleActivity.DISPLAY_AS_VIDEO, false));
        waitForPlaying(activity, "Morning Headlines");

        // After 120 s and a pause, the server's history for u-demo must hold v-001 at progress
        // 120, which needs the logged-in user.
        watch(120);
        controller.pause();
        waitUntil("the saved progress", () -> {
            synchronized (mServer) {
                JsonObject videos = mServer.state().getAsJsonObject("history").getAsJsonObject("u-demo").getAsJsonObject("video");
                return videos.has("v-001") && videos.getAsJsonObject("v-001").get("progress").getAsLong() == 120;
            }
        });
        controller.resume();
        // After resuming a Play button appears, and it must be pressed to continue.
        waitUntil("the Play button", () -> viewWithText(activity.getWindow().getDecorView(), "Play") != null);
        viewWithText(activity.getWindow().getDecorView(), "Play").performClick();

        // 120 + 480 s reaches the 600 s length, so the channel moves to its next video; two more
        // 600 s spans play that and the next to their ends, after which the activity finishes.
        watch(480);
        waitForPlaying(activity, "City Council Live Report");
        watch(600);
        waitForPlaying(activity, "Weather Week Ahead");
        watch(600);
        waitUntil("the way back", activity::isFinishing);
    }

    @Test
    public void anAdOfTheConsumersConfigPlaysFirstThenTheVideo() {
        synchronized (mServer) {
            // Turns ads on for the consumer with one ad at offset 0 for the androidtv source.
            mServer.state().getAsJsonObject("consumer").add("adsConfig", new JsonParser().parse("{\"enabled\": true, \"frequency\": [1], "
                    + "\"offsets\": [0], \"source\": {\"androidtv\": {\"name\": \"doubleclick\", \"id\": \"net/app\", \"sz\": \"640x480\"}}}"));
        }
        ImaSdkFactory.setStandInAdAvailable(true);
        ImaSdkFactory.setStandInAdDurationMs(15_000);
        VideoExampleActivity activity = play("News Now", "Morning Headlines").get();
        View ads = activity.findViewById(R.id.ads_container);
        waitUntil("the ad", () -> ads.getVisibility() == View.VISIBLE);
        // The keep-screen-on flag stays clear while the ad plays.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // After the 15 s ad the video plays and the ads container is INVISIBLE.
        watch(15);
        waitForPlaying(activity, "Morning Headlines");
        assertEquals(View.INVISIBLE, ads.getVisibility());
    }

    @Test
    public void episodesPlayInOrderSkippingWhatTheServerRefusesThenGoBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 1 holds Series Box; the series card opens DetailsActivity through the page's click
        // listener.
        Card series = card(row(main, 1, "Series Box"), "Kitchen Stories");
        ChannelRowsFragment movies = (ChannelRowsFragment) ((MainFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container)).getChildFragmentManager().getFragments().get(0);
        movies.getOnItemViewClickedListener().onItemClicked(new Presenter.ViewHolder(new ImageCardView(main)), series, null, null);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ItemDetailsFragment fragment = (ItemDetailsFragment) details.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        waitUntil("season rows", () -> fragment.getAdapter() != null && fragment.getAdapter().size() == 3);
        View playButton = new View(details);
        playButton.setId(R.id.btnPlay);
        // Pressing Play on the first details row starts the first episode.
        fragment.onItemClicked(null, playButton, null, fragment.getAdapter().get(0));
        VideoExampleActivity activity = Robolectric.buildActivity(VideoExampleActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();

        waitForPlaying(activity, "E1. Bread");
        watch(600);
        waitForPlaying(activity, "E2. Soup");
        watch(600);
        // season 2: the first needs a login, the second a subscription; each is told and skipped
        waitUntil("the way back", activity::isFinishing);
        // Exactly two toasts were shown, one per refused episode.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Log in to watch this video"));
        assertTrue(ShadowToast.showedToast("Subscribe to watch this video"));
    }

    @Test
    public void aYouTubeVideoIsHandedToTheYouTubeApp() {
        // Gives v-005 a YouTube source, so the activity finishes and starts an ACTION_VIEW intent
        // for the YouTube watch URL of yt-weather.
        mServer.setYoutubeSource("v-005", "yt-weather");
        VideoExampleActivity activity = play("News Now", "Weather Week Ahead").get();
        waitUntil("the hand-off", activity::isFinishing);
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=yt-weather", youtube.getDataString());
    }
}
