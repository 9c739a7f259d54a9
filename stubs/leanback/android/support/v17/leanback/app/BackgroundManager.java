/*
 * Stand-in for leanback-v17's BackgroundManager (leanback is not served here), written from the TV
 * app's callers: one per activity; once attached to the activity's window it shows the drawable
 * set on it as the window background.
 */
package android.support.v17.leanback.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Window;

import java.util.WeakHashMap;

public final class BackgroundManager {

    private static final WeakHashMap<Activity, BackgroundManager> sInstances = new WeakHashMap<>();

    private Window mWindow;
    private Drawable mDrawable;

    private BackgroundManager() {
    }

    public static BackgroundManager getInstance(Activity activity) {
        BackgroundManager manager = sInstances.get(activity);
        if (manager == null) {
            manager = new BackgroundManager();
            sInstances.put(activity, manager);
        }
        return manager;
    }

    public void attach(Window window) {
        mWindow = window;
        show();
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        show();
    }

    private void show() {
        if (mWindow != null && mDrawable != null) {
            // Set at once, with none of leanback's cross-fade.
            mWindow.setBackgroundDrawable(mDrawable);
        }
    }
}
