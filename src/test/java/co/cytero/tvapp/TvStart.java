/*
 * Polls the launched TV activity until its frame container holds MainFragment and the visible
 * texts include a fixed marker, or until sixty seconds pass. It then idles a little longer, walks
 * the view tree to print every visible text, and draws the decor view into a PNG.
 * restsOnBrowseRows and the final print share collectTexts, so both see the same visible texts. If
 * the deadline passes first, the run still prints and saves whatever is on screen.
 */
package co.cytero.tvapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.cytero.tvapp.ui.MainActivity;
import co.cytero.tvapp.ui.MainFragment;

import com.zinio.zinio.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;

/**
 * The TV start command (README): the backend stand-in, then the TV launcher activity on a 1080p
 * television; it rests on the browse screen, prints the screen's texts and saves
 * target/tv-start.png. Not a test of its own: run it with -Dtest=TvStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvStart {

    @Test
    public void start() throws Exception {
        // Called first so the backend is running before the activity issues any request.
        BackendServer server = BackendServer.shared();
        System.out.println("Backend stand-in at " + server.baseUrl());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wall-clock deadline of 60000 ms; sleeping between idles gives requests answered on other
        // threads time to post their results.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !restsOnBrowseRows(activity)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // About twenty more rounds of idling so work queued after the rows appear is drawn before
        // the capture.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("TV screen texts:\n" + texts);

        // The bitmap takes the decor view's laid-out size, roughly 1920 by 1080 pixels for the
        // configured 960dp by 540dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; mkdirs creates target when it is missing.
        File png = new File(System.getProperty("user.dir"), "target/tv-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }

    private static boolean restsOnBrowseRows(MainActivity activity) {
        // Checked before the texts so a different fragment showing the same text does not count as
        // resting.
        if (!(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MainFragment)) return false;
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString().contains("Morning Headlines");
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE together with its whole subtree,
     * and skips empty texts. Each text is indented by two spaces on its own line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
