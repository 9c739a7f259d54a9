/*
 * Picks an advertising-ID client for a device-type string, so callers can read ad tracking values
 * through AdvertisingIdClientInterface alone.
 */
package tv.belsario.metrics.internal.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdvertisingIdClientFactory {
    public final static String ANDROID = "android";
    public final static String FIRE_TV = "firetv";
    public final static String UNKNOWN = "unknown";


    @Retention(RetentionPolicy.SOURCE) public @interface DeviceType {}

    @NonNull
    public static AdvertisingIdClientInterface getAdvertisingIdClient(@NonNull Context context, String deviceType) {
        // Case is ignored, so "FireTV" matches FIRE_TV; null or any other value gets the no-op
        // client, which reports "UNKNOWN".
        if (ANDROID.equalsIgnoreCase(deviceType)) {
            return new MobileAdvertisingIdClient(context);
        } else if (FIRE_TV.equalsIgnoreCase(deviceType)) {
            return new FireTvAdvertisingIdClient(context);
        } else  {
            return new NoOpAdvertisingIdClient();
        }
    }
}
