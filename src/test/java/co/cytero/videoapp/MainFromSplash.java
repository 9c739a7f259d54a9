package co.cytero.videoapp;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.videoapp.data.Session;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test start for the mobile jobs: SplashActivity with the stored demo user, then the MainActivity it opens. */
public final class MainFromSplash {
    private MainFromSplash() {
    }

    public static MainActivity start() throws InterruptedException {
        Session.getInstance().saveNewEmail("demo@example.com");
        Session.getInstance().saveNewPassword("demo1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Clicks the left menu button with this label. */
    public static void clickMenuItem(MainActivity main, String label) {
        ViewGroup items = main.findViewById(R.id.left_menu_items_container);
        for (int i = 0; i < items.getChildCount(); i += 2) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) items.getChildAt(i).performClick();
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
