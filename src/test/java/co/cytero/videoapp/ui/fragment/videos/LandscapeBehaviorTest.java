/*
 * Exercises what the player offers in landscape, against the backend rule's server: the moments
 * wheel, adding a moment, sharing a GIF, a video, a channel and a movie, and rating a live event.
 * wheelOfOtters waits for a prepared video, rotates and waits for the wheel to fill, so tests that
 * use the wheel go through it. Shares are checked by draining Robolectric's record of activities
 * started for a result and matching the request code. Server side effects are read from the
 * analytics, moments, gifs, shortUrls and ratings sections of the state. One test installs a
 * TestScheduler, and the After hook undoes that.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Adapter;

import co.cytero.core.api.model.Moment;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.fragment.AddMomentFragment;
import co.cytero.videoapp.ui.fragment.ShareMomentFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.liveevent.info.LiveEventInfoFragment;
import co.cytero.videoapp.ui.view.WheelListView;
import co.cytero.videoapp.util.PlaybackState;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import stubs.backend.BackendRule;

import static co.cytero.videoapp.MainStart.waitFor;
import static co.cytero.videoapp.MainStart.find;
import static co.cytero.videoapp.MainStart.idle;
import static co.cytero.videoapp.MainStart.openChannelItem;
import static co.cytero.videoapp.MainStart.toLandscape;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Like / dislike, moments (the wheel, adding one), sharing (moment GIF, video, movie, channel). */
@RunWith(RobolectricTestRunner.class)
public class LandscapeBehaviorTest {
    @Rule public BackendRule backend = new BackendRule();

    @After
    public void realSchedulers() {
        // Without this reset the TestScheduler handler would stay installed, and
        // computation-scheduled work in later tests would only move when someone advanced it.
        RxJavaPlugins.reset();
    }

    /**
     * Only Moment items are counted, because the adapter may hold items of other types. A missing
     * adapter counts as zero.
     */
    private static int moments(WheelListView wheel) {
        Adapter adapter = wheel.getAdapter();
        int count = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Moment) count++;
        }
        return count;
    }

    private static WheelListView wheelOfOtters(MainActivity main) throws InterruptedException {
        waitFor(() -> main.getPlaybackState() == PlaybackState.PREPARED);
        toLandscape(main);
        WheelListView wheel = find(main, VideosFragment.class).getView().findViewById(R.id.moments_wheel);
        // Waiting for exactly two gives the later wait for three a known starting point.
        waitFor(() -> moments(wheel) == 2);
        return wheel;
    }

    /**
     * The kind must match exactly, while the text only has to appear somewhere in the serialized
     * body. For example, "gif" matches any body that contains those letters.
     */
    private boolean posted(String kind, String text) {
        for (JsonElement e : backend.server().state().getAsJsonArray("analytics")) {
            JsonObject o = e.getAsJsonObject();
            if (kind.equals(o.get("kind").getAsString()) && o.get("body").toString().contains(text)) return true;
        }
        return false;
    }

    /** The text of the share chooser started for this request code. */
    private static String sharedText(MainActivity main, int requestCode) {
        // Each call removes the entry it returns, so entries with other request codes are thrown
        // away. Asking twice for the same code fails the second time. If no entry matches, the
        // method throws an AssertionError.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (started.requestCode == requestCode) {
                assertEquals(Intent.ACTION_SEND, started.intent.getAction());
                return started.intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        throw new AssertionError("nothing shared with request code " + requestCode);
    }

    @Test
    public void theWheelShowsTheVideosMomentsAndAnAddedOneJoinsThem() throws Exception {
        MainActivity main = openChannelItem("ch-nature", 0);
        WheelListView wheel = wheelOfOtters(main);

        // Seeking to 8,000 ms and then dividing the position by 1000 gives whole seconds, for
        // example 8,400 ms gives 8. The saved timemarker is expected to equal that value.
        main.getPlaybackManager().getLocalPlayer().seekTo(8_000);
        long seconds = main.getPlaybackManager().getCurrentPosition() / 1000;
        assertTrue(seconds >= 8);
        main.findViewById(R.id.btn_add_moment).performClick();
        idle(100);
        AddMomentFragment add = find(main, AddMomentFragment.class);
        ((EditText) add.getView().findViewById(R.id.tag)).setText("otters on ice");
        // The picked hashtag is joined to the typed tag, which gives "otters on ice #lol" in the
        // saved moment.
        add.getView().findViewById(R.id.hashtag_lol).performClick();
        add.getView().findViewById(R.id.btn_save_moment).performClick();
        waitFor(() -> moments(wheel) == 3);
        // The contains check matches a fixed run of fields, so it depends on the order in which
        // the server writes them.
        String saved = backend.server().state().getAsJsonArray("moments").toString();
        // the seconds into the video, with the tag as typed and picked
        assertTrue(saved, saved.contains("\"video\":\"v-003\",\"userId\":\"u-demo\",\"timemarker\":" + seconds + ",\"tag\":\"otters on ice #lol"));
    }

    @Test
    public void aMomentIsSharedAsAGifOnceTheServerHasMadeIt() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every request for a computation scheduler gets the same virtual clock, so delays on it
        // pass only when the test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        MainActivity main = openChannelItem("ch-nature", 0);
        wheelOfOtters(main);
        main.findViewById(R.id.share_moment).performClick();
        idle(100);
        View dialog = find(main, ShareMomentFragment.class).getView();
        Button gif = dialog.findViewById(R.id.create_gif);
        gif.performClick();
        // the stand-in answers "being made" first; the app asks again 15 s later
        JsonObject gifs = backend.server().state().getAsJsonObject("gifs");
        // Each poll moves virtual time forward one second. The loop ends when the server's counter
        // for the key reaches 2, meaning the second request, and that takes at least fifteen
        // steps, as the assertion after it checks.
        waitFor(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return gifs.has("v-003-42") && gifs.get("v-003-42").getAsInt() == 2;
        });
        assertTrue(clock.now(TimeUnit.SECONDS) >= 15);
        // Idling, sleeping in real time and then idling again lets work on background threads
        // finish and post its results back to the main looper.
        idle(100);
        Thread.sleep(200);
        idle(100);
        // Older started activities are cleared, so the lookup below finds the share from the
        // second click, made once the GIF is ready.
        shadowOf(main).clearNextStartedActivities();
        gif.performClick();
        assertTrue(sharedText(main, 1082).contains(backend.server().baseUrl() + "/media/gif/v-003-42.gif"));
        waitFor(() -> posted("share", "gif"));
    }

    @Test
    public void aVideoAChannelAndAMovieAreSharedWithTheirLinks() throws Exception {
        MainActivity main = openChannelItem("ch-news", 0);
        waitFor(() -> main.getPlaybackState() == PlaybackState.PREPARED);
        find(main, VideosFragment.class).getCurrentViewHolder().shareVideoButton.performClick();
        // The wait is for one short URL on the server. The later size check confirms that sharing
        // did not create a second one.
        waitFor(() -> backend.server().state().getAsJsonObject("shortUrls").size() == 1);
        idle(100);
        Thread.sleep(200);
        idle(100);
        assertTrue(sharedText(main, 1083).contains(backend.server().baseUrl() + "/s/1"));
        assertEquals(1, backend.server().state().getAsJsonObject("shortUrls").size());
        waitFor(() -> posted("share", "v-001"));

        find(main, ChannelDetailsFragment.class).getView().findViewById(R.id.share).performClick();
        idle(100);
        // The channel share carries a link with the "/l/" path.
        assertTrue(sharedText(main, 1087).contains("/l/"));

        MainActivity movies = openChannelItem("ch-movies", 0);
        // The movie share button is used only after the info fragment is up and its play button is
        // enabled.
        waitFor(() -> find(movies, MovieInfoFragment.class) != null && movies.findViewById(R.id.play_movie).isEnabled());
        find(movies, MovieInfoFragment.class).getView().findViewById(R.id.btn_share).performClick();
        idle(100);
        assertTrue(sharedText(movies, 1093).contains("The Long Road"));
    }

    @Test
    public void aLiveEventIsLikedAndDislikedAndAGuestIsSentToWelcome() throws Exception {
        MainActivity main = openChannelItem("ch-live", 0);
        waitFor(() -> DataProvider.getInstance().getCurrentVideo() != null);
        main.onVideoInfoClick(DataProvider.getInstance().getChannel(), DataProvider.getInstance().getCurrentVideo());
        idle(100);
        View info = find(main, LiveEventInfoFragment.class).getView();
        // Ratings are keyed by event and user joined with a bar. The value is true for a like and
        // false for a dislike.
        JsonObject ratings = backend.server().state().getAsJsonObject("ratings");

        press(info.findViewById(R.id.rate_up));
        waitFor(() -> ratings.has("le-001|u-demo") && ratings.get("le-001|u-demo").getAsBoolean());
        press(info.findViewById(R.id.rate_down));
        // A dislike flips the same key to false rather than adding a new entry.
        waitFor(() -> !ratings.get("le-001|u-demo").getAsBoolean());

        // Signing out through the confirm dialog's positive button leaves the app with a guest,
        // while the info view stays on screen.
        main.findViewById(R.id.btn_sign_up_out).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Clearing earlier starts means the next started activity is the one caused by the guest's
        // rating press.
        shadowOf(main).clearNextStartedActivities();
        press(info.findViewById(R.id.rate_up));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The view is held pressed only for the length of the click, as in a real touch, and every
     * rating in this class goes through this method.
     */
    private static void press(View button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }
}
