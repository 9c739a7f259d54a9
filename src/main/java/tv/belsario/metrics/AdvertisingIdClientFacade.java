/*
 * Looks up the device's advertising identifier details through reflection on the Google Play
 * services AdvertisingIdClient class, so there is no compile-time dependency on that library. Each
 * public getter fetches a fresh info object, reads one property from it, and falls back to a fixed
 * default on any failure.
 */
package tv.belsario.metrics;

import android.content.Context;
import android.support.annotation.NonNull;

import java.lang.reflect.Method;

import tv.belsario.utils.Logger;

public class AdvertisingIdClientFacade {

    private static final String TAG = "AdvertisingIdClientFacade";

    @NonNull
    private Object getAdvertisingIdInfo(@NonNull Context context) throws Exception {
        Class<?> cls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        Method getAdvertisingIdInfo = cls.getMethod("getAdvertisingIdInfo", Context.class);

        return getAdvertisingIdInfo.invoke(cls, context);
    }

    @NonNull
    public String getLimitAdTracking(@NonNull Context context) {
        // Returned when any reflection step throws; otherwise the result is the text "true" or
        // "false".
        String limitAdTracking = "UNKNOWN";

        try {
            Object advertisingIdInfo = getAdvertisingIdInfo(context);
            Method isLimitAdTrackingEnabled = advertisingIdInfo.getClass().getMethod("isLimitAdTrackingEnabled");
            limitAdTracking = String.valueOf(((Boolean) isLimitAdTrackingEnabled.invoke(advertisingIdInfo)).booleanValue());
        } catch (Exception e) {
            Logger.w(TAG, "Error checking isLimitAdTrackingEnabled" + e.getMessage());
        }

        Logger.v(TAG, "Limit Ad tracking = " + limitAdTracking);

        return limitAdTracking;
    }

    @NonNull
    public String getIdfa(@NonNull Context context) {
        // Stays empty when any reflection step throws, for example when the class is not on the
        // classpath.
        String idfa = "";
        try {
            Object advertisingIdInfo = getAdvertisingIdInfo(context);
            Method getId = advertisingIdInfo.getClass().getMethod("getId");
            idfa = (String) getId.invoke(advertisingIdInfo);
        } catch (Exception e) {
            Logger.w(TAG, "Error getting IDFA " + e.getMessage());
        }
        Logger.v(TAG, "IDFA = " + idfa);
        return idfa;
    }
}
