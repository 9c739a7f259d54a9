/*
 * Reads the limit-ad-tracking flag and advertising ID from the device's secure system settings,
 * returning "UNKNOWN" whenever a read fails or the ID is absent.
 */
package tv.belsario.metrics.internal.ads;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;

import tv.belsario.utils.Logger;

public class FireTvAdvertisingIdClient implements AdvertisingIdClientInterface {

    private static final String LOG_TAG = "FireTvAdvertisingIdClient";

    private Context context;

    FireTvAdvertisingIdClient(Context context) {
        // Stores the application context rather than the caller's context; only its content
        // resolver is used afterwards.
        this.context = context.getApplicationContext();
    }


    @Override
    @NonNull
    public String getLimitAdTracking() {

        String isLimitAdTracking = "UNKNOWN";
        try {
            // getInt throws when the setting is missing, which leaves "UNKNOWN"; a stored 0 gives
            // "false" and any other number, for example 1, gives "true".
            isLimitAdTracking = String.valueOf(
                    Settings.Secure.getInt(
                            context.getContentResolver(), "limit_ad_tracking")
                            != 0);
        }  catch( Exception e) {
            Logger.w(LOG_TAG, "Error checking isLimitAdTrackingEnabled" + e.getMessage());
        }

        Logger.d(LOG_TAG, "Limit Ad tracking = " + isLimitAdTracking);

        return isLimitAdTracking;

    }

    @Override
    @NonNull
    public String getDeviceIDFA() {
        String idfa = "UNKNOWN";
        try {
            // A read error keeps "UNKNOWN", while a missing setting returns null instead, which is
            // handled below.
            idfa = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        } catch( Exception e) {
            Logger.d(LOG_TAG, e.getLocalizedMessage());
        }

        // If there is no adid set on the device, it shows as null
        if (idfa == null) {
            idfa = "UNKNOWN";
        }
        Logger.d(LOG_TAG, "Advertising ID = " + idfa);

        return idfa;
    }
}
