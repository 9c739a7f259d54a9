package tv.belsario.metrics.internal.ads;

import android.support.annotation.NonNull;

/**
 * Callers always get a string back, never null, so failures surface as the literal "UNKNOWN"
 * rather than an exception.
 */
public interface AdvertisingIdClientInterface {

    /**
     * @return "true", "false" or "UNKNOWN"
     */
    @NonNull
    String getLimitAdTracking();

    /**
     * @return id or "UNKNOWN"
     */
    @NonNull
    String getDeviceIDFA();
}
