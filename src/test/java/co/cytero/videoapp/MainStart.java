package co.cytero.videoapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app started from SplashActivity with the stored demo user, up to MainActivity. */
public final class MainStart {
    /**
     * Static helpers only; never instantiated.
     */
    private MainStart() {}

    public static MainActivity start() throws InterruptedException {
        return start(new Intent());
    }

    /** The app started with this launch intent (a deep link's extras, say). */
    public static MainActivity start(Intent link) throws InterruptedException {
        return start(link, false);
    }

    /** A guest opens the app only from a link (else Welcome comes first). */
    public static MainActivity start(Intent link, boolean guest) throws InterruptedException {
        // a new process has no selection; the singleton outlives the tests of a class
        DataProvider.getInstance().clearChannelSelection();
        // Cleared for the same reason as the selection above.
        DataProvider.getInstance().clearVideos();
        // A guest has no stored credentials, so the splash does not log in.
        if (!guest) {
            Session.getInstance().saveNewEmail("demo@example.com");
            Session.getInstance().saveNewPassword("demo1234");
        }
        // Cleared so the only started activity read below comes from this splash.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The splash waits on requests running on other threads; 3000 passes of 20 ms give up
        // after about a minute.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                // Anything other than MainActivity fails at once instead of being waited past.
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                // Built from the splash's intent, so deep-link extras reach MainActivity.
                MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                idle(100);
                return main;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("SplashActivity opened nothing");
    }

    public static void idle(long millis) {
        // idleFor moves the main looper's clock forward, so posts delayed up to millis run too; a
        // plain idle() runs only work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            // Each pass advances looper time by 20 ms and sleeps 20 ms of real time for other
            // threads.
            idle(20);
            Thread.sleep(20);
        }
        // One more 20 ms runs work posted along with the condition turning true, before callers go
        // on.
        idle(20);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the first fragment of this type in any container, or null if none is attached.
     */
    public static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Opens the channel from a link and taps the thumbnail of its index-th item. */
    public static MainActivity openChannelItem(String channelId, int index) throws InterruptedException {
        return openChannelItem(channelId, index, false);
    }

    public static MainActivity openChannelItem(String channelId, int index, boolean guest) throws InterruptedException {
        MainActivity main = start(new Intent().putExtra("contentType", "channel").putExtra("channelId", channelId), guest);
        // The view is polled too, because it is null until the fragment has created it.
        waitFor(() -> find(main, ChannelDetailsFragment.class) != null && find(main, ChannelDetailsFragment.class).getView() != null);
        RecyclerView grid = find(main, ChannelDetailsFragment.class).getView().findViewById(R.id.grid);
        // index must be below the number of children laid out, so the wait is for index + 1 of
        // them.
        waitFor(() -> grid.getChildCount() > index);
        grid.getChildAt(index).findViewById(R.id.thumbnail).performClick();
        idle(100);
        return main;
    }

    /** Turns the device to landscape; MainActivity handles the change itself (configChanges). */
    public static void toLandscape(MainActivity main) {
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The qualifiers change which resources load; onConfigurationChanged is called by hand
        // because configChanges keeps the activity from being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        main.onConfigurationChanged(land);
        idle(100);
    }

    /** Clicks the left menu button with this label. */
    public static void clickMenuItem(MainActivity main, String label) {
        ViewGroup items = main.findViewById(R.id.left_menu_items_container);
        // Steps over dividers; clicks every button with the label, and nothing if none matches.
        for (int i = 0; i < items.getChildCount(); i += 2) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) items.getChildAt(i).performClick();
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
