package co.cytero.videoapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app's start from SplashActivity with the stored demo user, up to MainActivity, and a video picked the way a user does. */
public final class MobileStart {

    private MobileStart() {}

    public static ActivityController<MainActivity> start(Intent link) throws InterruptedException {
        return start(link, false);
    }

    /** A guest opens the app only from a link (else Welcome comes first). */
    public static ActivityController<MainActivity> start(Intent link, boolean guest) throws InterruptedException {
        // a new process has no selection; the singleton outlives the tests of a class
        DataProvider.getInstance().clearChannelSelection();
        DataProvider.getInstance().clearVideos();
        if (!guest) {
            Session.getInstance().saveNewEmail("demo@example.com");
            Session.getInstance().saveNewPassword("demo1234");
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
                idle(100);
                return main;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("SplashActivity opened nothing");
    }

    /** Opens the channel from a link and taps the thumbnail of its index-th item. */
    public static MainActivity openChannelItem(String channelId, int index) throws InterruptedException {
        return openChannelItem(channelId, index, false);
    }

    public static MainActivity openChannelItem(String channelId, int index, boolean guest) throws InterruptedException {
        MainActivity main = start(new Intent().putExtra("contentType", "channel").putExtra("channelId", channelId), guest).get();
        await(() -> find(main, ChannelDetailsFragment.class) != null && find(main, ChannelDetailsFragment.class).getView() != null);
        RecyclerView grid = find(main, ChannelDetailsFragment.class).getView().findViewById(R.id.grid);
        await(() -> grid.getChildCount() > index);
        grid.getChildAt(index).findViewById(R.id.thumbnail).performClick();
        idle(100);
        return main;
    }

    /** Turns the device to landscape; MainActivity handles the change itself (configChanges). */
    public static void toLandscape(MainActivity main) {
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers("+land");
        main.onConfigurationChanged(land);
        idle(100);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (the backend answers on its own threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
