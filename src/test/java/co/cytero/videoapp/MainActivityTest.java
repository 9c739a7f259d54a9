/*
 * Checks the main screen reached with a stored user: the left menu built from the consumer's
 * items, a channel deep link passed as intent extras, and signing out. Screens are found by
 * fragment class through MainStart helpers, and waits idle the main looper until the backend
 * stub's answers are bound. After sign-out, the test plays a login-only video to show the old
 * session is no longer sent.
 */
package co.cytero.videoapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.tvapp.models.UserData;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.fragment.videos.VideosFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendRule;

import static co.cytero.videoapp.MainStart.find;
import static co.cytero.videoapp.MainStart.idle;
import static co.cytero.videoapp.MainStart.start;
import static co.cytero.videoapp.MainStart.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen and left menu, deep link, log out: from SplashActivity with a stored user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void menuItemsComeFromTheConsumerAndOneOpensItsScreen() throws Exception {
        MainActivity main = start(new Intent());
        assertNotNull(find(main, DiscoverFragment.class));
        ViewGroup items = main.findViewById(R.id.left_menu_items_container);
        // a button and a divider per consumer menu item
        assertEquals(2 * DataProvider.getInstance().getConsumer().getLeftMenuItems().size(), items.getChildCount());
        View channels = null;
        // Stepping by two reads only the buttons at even indexes and skips the dividers between
        // them.
        for (int i = 0; i < items.getChildCount(); i += 2) {
            if ("Channels".equals(((TextView) items.getChildAt(i)).getText().toString())) channels = items.getChildAt(i);
        }
        channels.performClick();
        idle(600);
        assertNotNull(find(main, DirectoryFragment.class));
    }

    @Test
    public void aChannelLinkOpensThatChannel() throws Exception {
        // A channel link given as plain extras: contentType names the kind and channelId the
        // target.
        Intent link = new Intent().putExtra("contentType", "channel").putExtra("channelId", "ch-news");
        MainActivity main = start(link);
        assertNotNull(find(main, ChannelDetailsFragment.class));
        // The activity removes the channel id from its intent once the channel has been opened.
        assertFalse(main.getIntent().hasExtra("channelId"));
        // discover, under the channel, still shows its category's answer when it comes
        DiscoverFragment discover = find(main, DiscoverFragment.class);
        waitFor(() -> ((RecyclerView) discover.getView().findViewById(R.id.videos_superview)).getAdapter() != null);
        // Discover's request still succeeds while it is covered, so no request-failed toast
        // appears.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.error_request_failed)));
    }

    @Test
    public void signingOutFromTheMenuClearsSessionAndCookies() throws Exception {
        MainActivity main = start(new Intent());
        assertTrue(Session.getInstance().isLoggedIn());
        main.findViewById(R.id.btn_sign_up_out).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirms the sign-out dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(Session.getInstance().isLoggedIn());
        // Both the session and the application's cookie store are empty after sign-out.
        assertTrue(CyteroApplication.getInstance().getCookieManager().getCookieStore().getCookies().isEmpty());
        assertEquals(main.getString(R.string.menu_sign_in),
                ((TextView) main.findViewById(R.id.btn_sign_up_out)).getText().toString());
        // the API client sends the old session no more: a login-only video asks for a login
        assertTrue(UserData.getInstance(main).getCookies().isEmpty());
        // Forgets the activities started so far, so the check at the end sees only the one opened
        // after the failed playback.
        shadowOf(main).clearNextStartedActivities();
        BrowsingTest.tap(find(main, DiscoverFragment.class).getView(), "News Now");
        waitFor(() -> channelGrid(main).getChildCount() > 1);
        // Clicks the thumbnail of the grid's second child; waiting for more than one child makes
        // sure it exists.
        channelGrid(main).getChildAt(1).findViewById(R.id.thumbnail).performClick();
        // Waits until the current video's URL is the unauthorized value served without a session.
        waitFor(() -> "video/unauthorized".equals(DataProvider.getInstance().getCurrentVideo().getUrl()));
        idle(100);
        TextView placeholder = find(main, VideosFragment.class).getCurrentViewHolder().mFailedPlaybackView;
        assertEquals(main.getString(R.string.playback_failed_unauthorized), placeholder.getText().toString());
        // The failed login-only playback also starts WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static RecyclerView channelGrid(MainActivity main) {
        // Looked up on each call so that waits always see the fragment's current view.
        return find(main, ChannelDetailsFragment.class).getView().findViewById(R.id.grid);
    }
}
