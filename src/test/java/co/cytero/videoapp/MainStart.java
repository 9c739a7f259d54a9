package co.cytero.videoapp;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.videoapp.data.Session;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app started from SplashActivity with the stored demo user, up to MainActivity. */
public final class MainStart {
    private MainStart() {}

    public static MainActivity start() throws InterruptedException {
        return start(new Intent());
    }

    /** The app started with this launch intent (a deep link's extras, say). */
    public static MainActivity start(Intent link) throws InterruptedException {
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

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        idle(20);
        assertTrue(condition.getAsBoolean());
    }

    public static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Clicks the left menu button with this label. */
    public static void clickMenuItem(MainActivity main, String label) {
        ViewGroup items = main.findViewById(R.id.left_menu_items_container);
        for (int i = 0; i < items.getChildCount(); i += 2) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) items.getChildAt(i).performClick();
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
