/*
 * Drives the TV app end to end under Robolectric against a shared BackendServer. Each test starts
 * MainActivity, runs the main looper until network-driven UI appears, then follows one user path
 * through browse rows, details, search, the user-code login or settings. It checks fragments,
 * adapters, started intents and the server's state. The helpers find pages, rows and cards by
 * title and fire clicks straight through the fragments' listeners instead of through laid-out
 * views.
 */
package co.cytero.tvapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.models.Card;
import co.cytero.tvapp.models.CardListRow;
import co.cytero.tvapp.models.SettingsListRow;
import co.cytero.tvapp.models.UserData;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment;
import co.cytero.tvapp.ui.settings.SettingsFragment;

import com.google.gson.JsonObject;
import com.zinio.zinio.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The TV app from its launcher activity against the backend stand-in: start, browse rows, details,
 * playback start, search, the user-code login and its gate, settings and the inactive live event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class MainActivityTest {
    /**
     * Written as ANDROID_ID in setUp. The server's "screens" object keys its records by this
     * value, as loginOnServer and the state assertions show.
     */
    private static final String DEVICE_ID = "tv-device-1";
    /**
     * Obtained once for the class and reset before each test, so tests share the server but not
     * its state.
     */
    private static BackendServer sServer;

    private MainActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = BackendServer.shared();
    }

    @Before
    public void setUp() {
        sServer.reset();
        // Clears the cached singleton so each test reads the login state afresh instead of
        // inheriting one from an earlier test.
        UserData.instance = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 60 s. Each pass idles the main looper so posted callbacks run, then
        // sleeps 20 ms so background network threads can deliver.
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

    private MainFragment start() {
        // Every fragment attached to MainActivity, in attach order, so the first screen can be
        // checked even after it has been replaced.
        List<Fragment> shown = new ArrayList<>();
        // Registered before the activity is built, so the fragment callbacks are in place when
        // MainActivity's creation attaches its first fragment.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!(activity instanceof MainActivity)) return;
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                                shown.add(f);
                            }
                        }, false);
            }
        });
        // setup() takes the activity through create, start and resume.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash must be the first fragment attached, before the browse screen takes its place
        // in the container.
        assertTrue(shown.get(0) instanceof SplashScreenFragment);
        waitUntil("the browse screen", () -> mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MainFragment);
        return (MainFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static <T extends Fragment> T page(MainFragment main, Class<T> type) {
        // Both conditions are needed: the child manager can be empty while MainFragment is
        // building its first page.
        waitUntil("the page " + type.getSimpleName(), () -> !main.getChildFragmentManager().getFragments().isEmpty()
                && type.isInstance(main.getChildFragmentManager().getFragments().get(0)));
        return type.cast(main.getChildFragmentManager().getFragments().get(0));
    }

    private static <T extends Fragment> T select(MainFragment main, int position, Class<T> type) {
        // The page shown before the selection; Fragment.class accepts a page of any type.
        Fragment before = page(main, Fragment.class);
        main.setSelectedPosition(position);
        // Waits for a different instance in slot 0, so an old page of the same type is not taken
        // for the new one.
        waitUntil("the page at " + position, () -> main.getChildFragmentManager().getFragments().get(0) != before);
        return page(main, type);
    }

    private static List<String> titles(ObjectAdapter rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) titles.add(((Row) rows.get(i)).getHeaderItem().getName());
        return titles;
    }

    /**
     * Returns the first card whose title is exactly equal, or throws AssertionError if there is
     * none.
     */
    private static Card card(ListRow row, String title) {
        for (int i = 0; i < row.getAdapter().size(); i++) {
            Card card = (Card) row.getAdapter().get(i);
            if (title.equals(card.getTitle())) return card;
        }
        throw new AssertionError("no card " + title);
    }

    private static CardListRow row(ChannelRowsFragment fragment, String title) {
        ObjectAdapter rows = fragment.getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            if (title.equals(((Row) rows.get(i)).getHeaderItem().getName())) return (CardListRow) rows.get(i);
        }
        // The message lists the row titles found, to show what the adapter held.
        throw new AssertionError("no row " + title + " in " + titles(rows));
    }

    private void click(ChannelRowsFragment fragment, CardListRow row, Card card) {
        // The holder wraps a new ImageCardView that belongs to no row. The listener is called
        // directly, and the looper is then idled so work it posts runs before the test checks.
        Presenter.ViewHolder holder = new Presenter.ViewHolder(new ImageCardView(mActivity));
        fragment.getOnItemViewClickedListener().onItemClicked(holder, card, null, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loginOnServer() {
        JsonObject screen = new JsonObject();
        // Adds a screen record with a user id under DEVICE_ID, so the login check at start finds
        // this device logged in.
        screen.addProperty("code", "123456");
        screen.addProperty("userId", "u-demo");
        synchronized (sServer) {
            sServer.state().getAsJsonObject("screens").add(DEVICE_ID, screen);
        }
    }

    @Test
    public void startShowsCategoryPagesAndChecksTheLoginState() {
        loginOnServer();
        MainFragment main = start();

        // The top pages in this order; the selections of index 1 and 2 in later tests rely on it.
        assertEquals(Arrays.asList("Home", "Movies & Series", "Settings"), titles(main.getAdapter()));
        assertEquals(2, CategoriesLab.get().getCategoryContents().size());
        // The login check completes asynchronously, so it is awaited even after the browse screen
        // is shown.
        waitUntil("the login check", () -> UserData.getInstance(mActivity).isLoggedIn());
    }

    @Test
    public void browseRowsFillWithCardsAndAStartedLiveEventPlays() {
        ChannelRowsFragment home = page(start(), ChannelRowsFragment.class);

        assertEquals("Featured", ((Row) home.getAdapter().get(0)).getHeaderItem().getName());
        CardListRow news = row(home, "News Now");
        waitUntil("news cards", () -> news.getAdapter().size() >= 3);
        assertEquals(Card.Type.VIDEO, card(news, "Morning Headlines").getType());

        CardListRow live = row(home, "Live Events");
        // Exactly two live cards: City Marathon, which plays, and Winter Concert, which the next
        // test opens as not started.
        waitUntil("live cards", () -> live.getAdapter().size() == 2);
        click(home, live, card(live, "City Marathon"));
        // No login was set up, yet clicking the running event starts the player activity.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VideoExampleActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void liveEventNotStartedOpensTheInactiveScreen() {
        ChannelRowsFragment home = page(start(), ChannelRowsFragment.class);
        CardListRow live = row(home, "Live Events");
        waitUntil("live cards", () -> live.getAdapter().size() == 2);

        click(home, live, card(live, "Winter Concert"));

        Fragment top = mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(top instanceof co.cytero.tvapp.ui.liveevent.LiveEventInactiveFragment);
        // The title is filled in asynchronously, so it is awaited; contentEquals compares the
        // CharSequence without converting it.
        waitUntil("the event title", () -> "Winter Concert".contentEquals(((TextView) top.getView().findViewById(R.id.title)).getText()));
    }

    @Test
    public void seriesDetailsShowSeasonsAndPlayStartsTheFirstEpisode() {
        MainFragment main = start();
        // Index 1 is "Movies & Series", following the page order checked in the first test.
        ChannelRowsFragment movies = select(main, 1, ChannelRowsFragment.class);
        CardListRow series = row(movies, "Series Box");
        waitUntil("series cards", () -> series.getAdapter().size() == 1);
        click(movies, series, card(series, "Kitchen Stories"));
        Intent details = shadowOf(mActivity).getNextStartedActivity();

        // The details intent from the click is replayed into a new DetailsActivity, as Robolectric
        // records started activities but does not run them.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        ItemDetailsFragment fragment = (ItemDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        // Three rows: the play click uses index 0, and index 2 is headed "Season 2".
        waitUntil("season rows", () -> fragment.getAdapter() != null && fragment.getAdapter().size() == 3);
        assertEquals("Season 2", ((Row) fragment.getAdapter().get(2)).getHeaderItem().getName());

        // A bare view carrying the play button's id is enough for onItemClicked to take the play
        // path, as the asserted intent shows.
        android.view.View play = new android.view.View(activity);
        play.setId(R.id.btnPlay);
        fragment.onItemClicked(null, play, null, fragment.getAdapter().get(0));
        Intent video = shadowOf(activity).getNextStartedActivity();
        // Play starts the first episode, e-101, of series s-001.
        assertEquals("e-101", video.getStringExtra(VideoExampleActivity.VIDEO_UID));
        assertEquals("s-001", video.getStringExtra(VideoExampleActivity.SERIES_UID));
    }

    @Test
    public void searchFindsCachedItemsByTitle() {
        ChannelRowsFragment home = page(start(), ChannelRowsFragment.class);
        // Search covers cached items, so the Nature Hour cards must have loaded first.
        waitUntil("nature cards", () -> row(home, "Nature Hour").getAdapter().size() >= 1);

        MySearchActivity search = Robolectric.buildActivity(MySearchActivity.class).setup().get();
        MySearchFragment fragment = (MySearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // The query is upper-case while the matched title is mixed-case, so the match ignores
        // case. The following idle advances one second of main-looper time so work posted with a
        // delay runs.
        fragment.onQueryTextChange("OTTER");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the results row", fragment::hasResults);

        ListRow results = (ListRow) fragment.getResultsAdapter().get(0);
        assertEquals(search.getString(R.string.search_results), results.getHeaderItem().getName());
        // One card per cached channel that holds the match (Nature Hour, and the shared rows).
        assertTrue(results.getAdapter().size() >= 1);
        // Every result card must be the matching item, even when it appears more than once.
        for (int i = 0; i < results.getAdapter().size(); i++) {
            assertEquals("River Otters at Play", ((Card) results.getAdapter().get(i)).getTitle());
        }
    }

    /**
     * Waits until the first card of the first row has the expected title, so results left from an
     * earlier query are not taken for this one's.
     */
    private static ListRow searchIn(MySearchFragment fragment, String query, String title) {
        fragment.onQueryTextChange(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the results for " + query, () -> fragment.getResultsAdapter().size() > 0
                && title.equals(((Card) ((ListRow) fragment.getResultsAdapter().get(0)).getAdapter().get(0)).getTitle()));
        return (ListRow) fragment.getResultsAdapter().get(0);
    }

    private static void click(MySearchFragment fragment, ListRow results) {
        // Slot 0 of the search fragment's child manager is expected to be its rows fragment; the
        // first result card is clicked through that fragment's listener.
        RowsSupportFragment rows = (RowsSupportFragment) fragment.getChildFragmentManager().getFragments().get(0);
        rows.getOnItemViewClickedListener().onItemClicked(null, results.getAdapter().get(0), null, results);
    }

    @Test
    public void searchScreensKeepTheirOwnResultsAndAResultPlaysOrAsksForALogin() {
        ChannelRowsFragment home = page(start(), ChannelRowsFragment.class);
        waitUntil("nature and news cards", () -> row(home, "Nature Hour").getAdapter().size() >= 1
                && row(home, "News Now").getAdapter().size() >= 3);
        // Kept as a controller so this activity can be paused, stopped and destroyed later in the
        // test.
        ActivityController<MySearchActivity> first = Robolectric.buildActivity(MySearchActivity.class).setup();
        MySearchFragment fragment = (MySearchFragment) first.get().getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // The adapter captured before any search. The check after the second query shows the
        // fragment still fills this same adapter.
        ObjectAdapter shown = fragment.getResultsAdapter();
        searchIn(fragment, "otter", "River Otters at Play");

        // With results shown, the search key opens a second search screen; the user comes back from it.
        first.get().onSearchRequested();
        Intent second = shadowOf(first.get()).getNextStartedActivity();
        // The second screen is built from the recorded intent and taken through its whole
        // lifecycle to destroy, as when the user goes back from it.
        Robolectric.buildActivity(MySearchActivity.class, second).setup().pause().stop().destroy();
        ListRow results = searchIn(fragment, "council", "City Council Live Report");
        // The first screen's original adapter holds the second query's result, so destroying the
        // second screen did not detach it.
        assertEquals("City Council Live Report", ((Card) ((ListRow) shown.get(0)).getAdapter().get(0)).getTitle());

        // A video with no access type plays.
        ((Card) results.getAdapter().get(0)).getVideo().setAccessType(null);
        click(fragment, results);
        assertEquals(VideoExampleActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());

        // A login-only video asks for a login code; the user leaves before it comes, and nothing opens.
        ((Card) results.getAdapter().get(0)).getVideo().setAccessType("requires login");
        // Cleared so the final null check sees only activities started after this click.
        shadowOf(first.get()).clearNextStartedActivities();
        click(fragment, results);
        first.pause().stop().destroy();
        // The screen record appearing under DEVICE_ID shows the login-code request reached the
        // server after the activity was destroyed.
        waitUntil("the login code", () -> sServer.state().getAsJsonObject("screens").has(DEVICE_ID));
        // Another 500 ms of real time lets the code's reply come back to the destroyed activity.
        long settled = System.currentTimeMillis() + 500;
        waitUntil("the code's reply", () -> System.currentTimeMillis() > settled);
        // After the reply, no activity was started from the destroyed screen.
        assertEquals(null, shadowOf(first.get()).getNextStartedActivity());
    }

    @Test
    public void aGatedBrowseCardAsksForAUserCodeAndPlaysOnceItIsConfirmed() {
        ChannelRowsFragment home = page(start(), ChannelRowsFragment.class);
        CardListRow news = row(home, "News Now");
        waitUntil("news cards", () -> news.getAdapter().size() >= 3);
        Card gated = card(news, "City Council Live Report");

        click(home, news, gated);
        // Peeks so the wait does not consume the intent read on the next line.
        waitUntil("the user-code screen", () -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        Intent codeIntent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(UserCodeActivity.class.getName(), codeIntent.getComponent().getClassName());
        // The code the app received; the server is asked to confirm this same value later.
        String code = codeIntent.getStringExtra(UserCodeActivity.KEY_LOGIN_CODE);

        ActivityController<UserCodeActivity> controller = Robolectric.buildActivity(UserCodeActivity.class, codeIntent).setup();
        UserCodeActivity userCode = controller.get();
        // The screen shows the code upper-cased.
        assertEquals(code.toUpperCase(), ((TextView) userCode.findViewById(R.id.tvActivationCode)).getText().toString());

        // Not confirmed yet: the poll after 30 s keeps the screen open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Real time is needed for the poll's reply to arrive from the server's thread after 30 s
        // of looper time has passed.
        long pollEnd = System.currentTimeMillis() + 500;
        waitUntil("the first poll's reply", () -> System.currentTimeMillis() > pollEnd);
        assertFalse(userCode.isFinishing());
        // Too early for a new code.
        userCode.findViewById(R.id.btnNewCode).performClick();
        // The waiting notice shows because the new-code button was pressed too soon after the code
        // was issued.
        assertEquals(android.view.View.VISIBLE, userCode.findViewById(R.id.tvHasToWaitForNewCode).getVisibility());

        // The user leaves the screen to enter the code on another device and comes back: it polls again.
        controller.pause().stop().restart().start().resume();
        // Must return true, so the code the app shows is one the server issued.
        assertTrue(sServer.confirmTvCode(code, "demo@example.com"));
        // Another 30 s of looper time makes the resumed screen poll again, and this poll finds the
        // code confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil("the confirmed poll", userCode::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(userCode).getResultCode());
        assertTrue(UserData.getInstance(userCode).isLoggedIn());

        // The user-code result is handed back to MainActivity by hand; the next started activity
        // must then play the gated card's video.
        shadowOf(mActivity).receiveResult(codeIntent, shadowOf(userCode).getResultCode(), shadowOf(userCode).getResultIntent());
        Intent video = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VideoExampleActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(gated.getVideo().getUid(), video.getStringExtra(VideoExampleActivity.VIDEO_UID));
    }

    @Test
    public void settingsShowTheAccountLogOutAndOpenTheLegalPages() {
        loginOnServer();
        MainFragment main = start();
        waitUntil("the login check", () -> UserData.getInstance(mActivity).isLoggedIn());
        // Index 2 is Settings.
        SettingsFragment settings = select(main, 2, SettingsFragment.class);

        SettingsListRow account = (SettingsListRow) settings.getAdapter().get(0);
        // The account row's first item names the logged-in user; its second item is the log-out
        // action clicked next.
        assertEquals("Logged in as demo@example.com", ((SettingsFragment.Setting) account.getAdapter().get(0)).getTitle());
        settings.getOnItemViewClickedListener().onItemClicked(null, account.getAdapter().get(1), null, account);
        waitUntil("the log-out", () -> !UserData.getInstance(mActivity).isLoggedIn());
        // Logging out removes userId from the server's screen record but leaves the record itself
        // in place.
        assertFalse(sServer.state().getAsJsonObject("screens").getAsJsonObject(DEVICE_ID).has("userId"));

        SettingsListRow about = (SettingsListRow) settings.getAdapter().get(1);
        // The second item of the second row opens WebViewActivity with the privacy-policy URL
        // passed under WebViewActivity.TAG.
        settings.getOnItemViewClickedListener().onItemClicked(null, about.getAdapter().get(1), null, about);
        Intent page = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(co.cytero.tvapp.Constants.URL_PRIVACY_POLICY, page.getStringExtra(WebViewActivity.TAG));
    }
}
