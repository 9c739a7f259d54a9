/*
 * Reads the limit-ad-tracking flag and advertising ID through the Google Play services
 * AdvertisingIdClient, turning any failure into "UNKNOWN".
 */
package tv.belsario.metrics.internal.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import tv.belsario.utils.Logger;

public class MobileAdvertisingIdClient implements AdvertisingIdClientInterface {

    private static final String LOG_TAG = "MobileAdvertisingIdClient";

    private final Context context;

    MobileAdvertisingIdClient(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    @NonNull
    public String getLimitAdTracking() {
        String isLimitAdTracking = "UNKNOWN";
        try {
            // getAdvertisingIdInfo blocks, and it throws when called on the main thread or when
            // Play services is unavailable; the catch turns any such failure into "UNKNOWN".
            isLimitAdTracking = String.valueOf(AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled());
        }  catch( Exception e) {
            Logger.e(LOG_TAG, "Error checking isLimitAdTrackingEnabled" + e.getMessage());
        }

        Logger.v(LOG_TAG, "Limit Ad tracking = " + isLimitAdTracking);

        return isLimitAdTracking;
    }

    @Override
    @NonNull
    public String getDeviceIDFA() {
        String adID = "UNKNOWN";
        try {
            // Looked up afresh rather than shared with getLimitAdTracking, so reading both values
            // makes two service queries.
            adID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }  catch( Exception e) {
            Logger.e(LOG_TAG, "Error getting IDFA " + e.getMessage());
        }

        Logger.v(LOG_TAG, "IDFA = " + adID);

        return adID;
    }
}
