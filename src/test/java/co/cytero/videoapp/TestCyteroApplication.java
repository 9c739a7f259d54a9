package co.cytero.videoapp;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric (picked up by name): Fresco's native loader has no library folder
 * there, so it is put in test mode before the app starts.
 */
public class TestCyteroApplication extends CyteroApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
