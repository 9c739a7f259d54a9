package co.cytero.videoapp;

import android.app.UiModeManager;
import android.content.res.Configuration;

import com.facebook.soloader.SoLoader;

import org.robolectric.Shadows;

/**
 * The app under Robolectric (picked up by name): Fresco's native loader has no library folder
 * there, so it is put in test mode before the app starts; under the "television" qualifier the
 * UI mode manager is told it is a television too (Robolectric sets only the configuration).
 */
public class TestCyteroApplication extends CyteroApplication {
    @Override
    public void onCreate() {
        // Must come before super.onCreate(), which starts the image library and its native loader.
        SoLoader.setInTestMode();
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            // Also set before super.onCreate(), so anything the app reads from the UI mode manager
            // at start already says television.
            Shadows.shadowOf(getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        super.onCreate();
    }
}
