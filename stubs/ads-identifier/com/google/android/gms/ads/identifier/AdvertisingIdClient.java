// Stand-in for the advertising id (com.google.android.gms.ads.identifier.AdvertisingIdClient): answers a fixed
// id in the usual UUID form, made from the package name, with limit-ad-tracking off; or throws
// GooglePlayServicesNotAvailableException when a test called setStandInAvailable(false).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class AdvertisingIdClient {

    private static volatile boolean sAvailable = true;

    /** The advertising id and the user's limit-ad-tracking choice. */
    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }

        @Override
        public String toString() {
            return "{" + mId + "}" + mLimitAdTrackingEnabled;
        }
    }

    /** Stand-in, for tests: false makes the id unavailable. */
    public static void setStandInAvailable(boolean available) {
        sAvailable = available;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        // This stub answers on any thread; the real client throws IllegalStateException when
        // called on the main thread.
        if (!sAvailable) {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
        String seed = context != null ? context.getPackageName() : "";
        return new Info(UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString(), false);
    }
}
