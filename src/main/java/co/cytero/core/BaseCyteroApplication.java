/*
 * Sets up the whole process when the application is created. It records itself as the static
 * instance and turns on crash reporting for non-debuggable builds. It then installs a cookie
 * manager as the default cookie handler, switches local debug logging on or off, and builds the
 * Room database. Static helpers expose that instance and a visibility flag that activities set
 * through activityResumed and activityPaused.
 */
package co.cytero.core;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;

import co.cytero.core.db.CyteroDatabase;
import co.cytero.core.util.AppUtil;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.RemoteLog;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class BaseCyteroApplication extends Application {
    /**
     * Static, so it holds the result of the last resumed or paused call from any activity, not a
     * per-activity state.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so getBaseInstance returns null only before onCreate has started.
        mBaseInstance = this;

        Boolean debug = AppUtil.isDebuggable(this);

        if (!debug)  {
            Fabric.with(this, new Crashlytics());
        }

        RemoteLog.logMessage("Fabric initialized");

        //initialize cookie manager
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // As the process default, it makes code that goes through the default cookie handler share
        // the same store that hasCookies inspects.
        CookieHandler.setDefault(cookieManager);

        DPLog.setEnabled(debug);

        // Built once here; getDb returns null if called before onCreate has run.
        mDb = Room.databaseBuilder(getApplicationContext(),
                CyteroDatabase.class, "cytero_cache").build();
    }

    public CyteroDatabase getDb() {
        return mDb;
    }

    private static BaseCyteroApplication mBaseInstance;
    private CookieManager cookieManager;
    CyteroDatabase mDb;

    public static BaseCyteroApplication getBaseInstance() {
        return mBaseInstance;
    }

    public static BaseCyteroApplication get(Context context) {
        return (BaseCyteroApplication) context.getApplicationContext();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    /**
     * True as soon as the store holds at least one cookie; cookieManager is null before onCreate,
     * so calls must come after it.
     */
    public boolean hasCookies() {
        return cookieManager.getCookieStore().getCookies().size() > 0;
    }
}
