/*
 * Plays channel videos through MainActivity against the backend rule's server and checks what the
 * pager and its placeholders show. Each test opens a channel item through MainStart, waits on the
 * activity's playback state, and reads the current video from the DataProvider singleton, whose
 * queue and index the app updates as pages change. idle moves Robolectric's clock forward so the
 * player's position advances. The movie test reads the server's history for the user to find the
 * watched seconds that were stored.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment;
import co.cytero.videoapp.util.PlaybackState;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendRule;

import static co.cytero.videoapp.MainStart.waitFor;
import static co.cytero.videoapp.MainStart.find;
import static co.cytero.videoapp.MainStart.idle;
import static co.cytero.videoapp.MainStart.openChannelItem;
import static co.cytero.videoapp.MainStart.toLandscape;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watch a video: the paged player from a channel, portrait and landscape, placeholders, progress history. */
@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {
    @Rule public BackendRule backend = new BackendRule();

    /**
     * A shortcut to the singleton that the app's fragments update, so what is read here is the
     * app's own current state.
     */
    private static DataProvider data() {
        return DataProvider.getInstance();
    }

    @Test
    public void aChannelVideoPlaysGoesOnToTheNextAndTurnsToLandscape() throws Exception {
        MainActivity main = openChannelItem("ch-news", 0);
        VideosFragment videos = find(main, VideosFragment.class);
        waitFor(() -> main.getPlaybackState() == PlaybackState.PREPARED);
        // While the player is shown, the fragment container is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_container).getVisibility());
        RecyclerView pages = videos.getView().findViewById(R.id.list);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertTrue(data().getCurrentVideo().getUrl(), data().getCurrentVideo().getUrl().endsWith("/media/v-001.mp4"));

        videos.getCurrentViewHolder().togglePlayback.performClick();
        assertEquals(PlaybackState.PLAYING, main.getPlaybackState());
        // After 2,000 ms of idling the position is at least 2,000. The forward button adds 15,000,
        // which gives at least 17,000.
        idle(2_000);
        assertTrue(main.getPlaybackManager().getCurrentPosition() >= 2_000);
        videos.getCurrentViewHolder().forward15Button.performClick();
        assertTrue(main.getPlaybackManager().getCurrentPosition() >= 17_000);

        // the stand-in player ends the video after its length: the next page plays
        idle(60_000);
        waitFor(() -> data().getCurrentVideoIndex() == 1 && main.getPlaybackState() == PlaybackState.PREPARED);
        assertEquals("v-002", data().getCurrentVideo().getUid());

        toLandscape(main);
        // In landscape the pager scrolls horizontally and the landscape action bar replaces the
        // portrait one.
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) pages.getLayoutManager()).getOrientation());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ab_land).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ab_port).getVisibility());
    }

    @Test
    public void aPaidVideoShowsThePrivatePlaceholderAndOffersSubscriptions() throws Exception {
        // Item 1 of this channel is paid. The subscriptions screen opens without any click, and
        // the video's URL is the "video/private" marker, not a media file.
        MainActivity main = openChannelItem("ch-nature", 1);
        waitFor(() -> find(main, SubscriptionsFragment.class) != null);
        assertEquals("v-004", data().getCurrentVideo().getUid());
        assertEquals("video/private", data().getCurrentVideo().getUrl());
        TextView placeholder = find(main, VideosFragment.class).getCurrentViewHolder().mFailedPlaybackView;
        assertEquals(main.getString(R.string.playback_failed_private), placeholder.getText().toString());
    }

    @Test
    public void aGuestGetsTheLoginPlaceholderAndIsSentToWelcome() throws Exception {
        MainActivity main = openChannelItem("ch-news", 1, true);
        // Here the URL becomes the "video/unauthorized" marker, and that marker selects the login
        // placeholder.
        waitFor(() -> "video/unauthorized".equals(data().getCurrentVideo().getUrl()));
        // Idling lets the move to WelcomeActivity be started before it is read from the started
        // activities.
        idle(100);
        TextView placeholder = find(main, VideosFragment.class).getCurrentViewHolder().mFailedPlaybackView;
        assertEquals(main.getString(R.string.playback_failed_unauthorized), placeholder.getText().toString());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWatchedPartOfAMovieGoesToTheHistoryWhenAnotherVideoStarts() throws Exception {
        MainActivity main = openChannelItem("ch-movies", 0);
        waitFor(() -> find(main, MovieInfoFragment.class) != null && playButton(main).isEnabled());
        playButton(main).performClick();
        waitFor(() -> main.getPlaybackState() == PlaybackState.PREPARED);
        assertEquals("m-001", data().getCurrentVideo().getUid());
        find(main, VideosFragment.class).getCurrentViewHolder().togglePlayback.performClick();
        // Thirty seconds of play is what the history later shows as a progress of 30, in seconds.
        idle(30_000);

        // Going back returns to the movie info, which still reads Play movie. Starting playback
        // again is what the test waits on to see the history written.
        main.onBackPressed();
        idle(100);
        assertEquals(main.getString(R.string.play_movie), ((TextView) playButton(main)).getText().toString());
        playButton(main).performClick();
        waitFor(() -> movieHistory().has("m-001"));
        assertEquals(30, movieHistory().getAsJsonObject("m-001").get("progress").getAsLong());
        main.onBackPressed();
        idle(100);
        // Once the history holds progress for the movie, the button label turns to Resume.
        assertEquals(main.getString(R.string.resume), ((TextView) playButton(main)).getText().toString());
    }

    private static View playButton(MainActivity main) {
        return find(main, MovieInfoFragment.class).getView().findViewById(R.id.play_movie);
    }

    /**
     * This returns an empty object when the user has no history or no movie section, so has()
     * checks are simply false and do not fail. The history section itself must exist.
     */
    private JsonObject movieHistory() {
        JsonObject history = backend.server().state().getAsJsonObject("history").getAsJsonObject("u-demo");
        return history == null || !history.has("movie") ? new JsonObject() : history.getAsJsonObject("movie");
    }
}
