/*
 * Starts the shared backend, launches SplashActivity, then keeps idling the main looper and builds
 * each activity the app starts until three seconds pass without a new one. The last activity built
 * counts as the resting screen: its visible texts are printed through printTexts and its decor
 * view is drawn into a PNG. Each new activity restarts the quiet period, so a chain of launches is
 * followed to its end.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in, launches the app from SplashActivity,
 * follows the activities it opens until it rests, prints the texts of the resting screen and saves
 * it as target/screens/start.png. Not a *Test class, so the normal test run leaves it out:
 * mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Called only so the shared server is running; its return value is not needed here.
        BackendServer.shared();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long quietSince = System.currentTimeMillis();
        // The loop ends only after 3000 ms with no new activity; every launch resets quietSince.
        while (System.currentTimeMillis() - quietSince < 3000) {
            ShadowLooper.idleMainLooper();
            // Read from the application's shadow, so launches made by any activity are seen, not
            // only those from the first.
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The class comes from the intent's component name; asSubclass throws
                // ClassCastException if it is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The new activity receives the launching intent, so its extras reach it as they
                // would on a device, and it becomes the screen captured.
                activity = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("Resting on " + activity.getClass().getName());
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size, 720 by 1280 pixels for 360dp by 640dp
        // at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; mkdirs creates target/screens when it is missing.
        File file = new File(System.getProperty("user.dir"), "target/screens/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }

    /**
     * Same depth-first walk as a text collector: views that are not VISIBLE are skipped with their
     * subtrees, and only non-empty texts are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
