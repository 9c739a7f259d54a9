/*
 * Loads a Typeface from an asset path, first through the caller's context and then, if that yields
 * nothing or throws, through the application context from BelsarioContext. Failures are logged as
 * warnings, and null is returned when both attempts fail.
 */
package tv.belsario.ui.support;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class FontUtil {

    private static final String TAG = "FontUtil";

    @Nullable
    public static Typeface loadTypeface(Context context, String typefacePath) {

        // A null path returns null at once, without touching either asset manager.
        if (typefacePath == null) {
            return null;
        }

        Typeface typeface = null;

        // First, try to use the given context if available
        if (context != null) {
            try {
                typeface = Typeface.createFromAsset(context.getResources().getAssets(), typefacePath);
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }

        // If that didn't work, fall back to the application context
        if (typeface == null) {
            try {
                // Also runs when context was null, so a null context still loads from the app's
                // assets.
                typeface = Typeface.createFromAsset(BelsarioContext.getInstance().getAppContext().getAssets(), typefacePath);
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }

        return typeface;
    }
}
