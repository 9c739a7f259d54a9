package co.cytero.videoapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M8 main screen and left menu, M2 deep link, M7 log out: from SplashActivity with a stored user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    static MainActivity start(Intent link) throws InterruptedException {
        Session.getInstance().saveNewEmail("demo@example.com");
        Session.getInstance().saveNewPassword("demo1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                idle(100);
                return main;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("SplashActivity opened nothing");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void menuItemsComeFromTheConsumerAndOneOpensItsScreen() throws Exception {
        MainActivity main = start(new Intent());
        assertNotNull(find(main, DiscoverFragment.class));
        ViewGroup items = main.findViewById(R.id.left_menu_items_container);
        // a button and a divider per consumer menu item
        assertEquals(2 * DataProvider.getInstance().getConsumer().getLeftMenuItems().size(), items.getChildCount());
        View channels = null;
        for (int i = 0; i < items.getChildCount(); i += 2) {
            if ("Channels".equals(((TextView) items.getChildAt(i)).getText().toString())) channels = items.getChildAt(i);
        }
        channels.performClick();
        idle(600);
        assertNotNull(find(main, DirectoryFragment.class));
    }

    @Test
    public void aChannelLinkOpensThatChannel() throws Exception {
        Intent link = new Intent().putExtra("contentType", "channel").putExtra("channelId", "ch-news");
        MainActivity main = start(link);
        assertNotNull(find(main, ChannelDetailsFragment.class));
        assertFalse(main.getIntent().hasExtra("channelId"));
    }

    @Test
    public void signingOutFromTheMenuClearsSessionAndCookies() throws Exception {
        MainActivity main = start(new Intent());
        assertTrue(Session.getInstance().isLoggedIn());
        main.findViewById(R.id.btn_sign_up_out).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(Session.getInstance().isLoggedIn());
        assertTrue(CyteroApplication.getInstance().getCookieManager().getCookieStore().getCookies().isEmpty());
        assertEquals(main.getString(R.string.menu_sign_in),
                ((TextView) main.findViewById(R.id.btn_sign_up_out)).getText().toString());
    }
}
