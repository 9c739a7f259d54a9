/*
 * Fallback client for unrecognised device types; both getters return "UNKNOWN" without touching
 * any system service.
 */
package tv.belsario.metrics.internal.ads;

import android.support.annotation.NonNull;

public class NoOpAdvertisingIdClient implements AdvertisingIdClientInterface {

    NoOpAdvertisingIdClient() {
    }

    @Override
    @NonNull
    public String getDeviceIDFA() {
        return "UNKNOWN";
    }

    @Override
    @NonNull
    public String getLimitAdTracking() {
        return "UNKNOWN";
    }
}
