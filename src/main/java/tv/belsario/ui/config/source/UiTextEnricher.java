/*
 * Substitutes placeholder tokens in UI texts. The remote device screen type token becomes "phone"
 * or "tablet" according to UiUtil.isSmallScreen. The app name token becomes the application's
 * label. Both values are looked up again on every enrich call.
 */
package tv.belsario.ui.config.source;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import tv.belsario.ui.support.UiUtil;
import tv.belsario.utils.Logger;

final class UiTextEnricher {

    private static final String TAG = "UiConfigTextEnricher";

    @NonNull
    private final Context context;

    UiTextEnricher(@NonNull Context context) {
        // Keeps the application context. A null argument is stored as null despite the annotation.
        this.context = context != null ? context.getApplicationContext() : context;
    }

    /**
     * Resolves a friendly device type name for the local device ("phone" or "tablet",
     * or "local device" when there is no context).
     */
    @NonNull
    private String getDeviceType() {
        // With no context, the device type is "local device".
        return (context != null)
                ? (UiUtil.isSmallScreen(context) ? "phone" : "tablet")
                : "local device";
    }

    @NonNull
    private String getAppName() {
        String name = "";
        try {
            // Any exception is caught, including one caused by a null context, so a failure logs
            // an error and yields an empty name.
            name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }
        return name;
    }

    @NonNull
    String enrich(@Nullable String text) {
        String src = text != null ? text : "";
        // Null or empty input returns an empty string without looking up the device type or app
        // name.
        if (!TextUtils.isEmpty(src)) {
            // Both lookups run even when the text contains neither token, and each token is
            // replaced at every occurrence.
            String enriched = src
                    .replace("<remote_device_screen_type>", getDeviceType())
                    .replace("<app_name>", getAppName());
            return enriched;
        }
        return src;
    }
}
