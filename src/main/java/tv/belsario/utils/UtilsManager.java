/*
 * Keeps one static Context, preferring the application context over the one passed in; a null
 * argument leaves the stored value unchanged.
 */
package tv.belsario.utils;

import android.content.Context;

/**
 * Holds the application context for the SDK's utilities.
 */
public class UtilsManager {

    private static Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }
}
