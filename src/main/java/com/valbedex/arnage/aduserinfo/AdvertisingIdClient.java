package com.valbedex.arnage.aduserinfo;

import android.content.Context;

/**
 * The advertising ID for the ad page, read through Play services' advertising ID client.
 * Must not be called on the main thread.
 */
public final class AdvertisingIdClient {

    public static final class AdInfo {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        /**
         * Package-private: only getAdvertisingIdInfo creates these.
         */
        AdInfo(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }
    }

    /**
     * Blocks while Play services answers, so it must run off the main thread. Any failure, such as
     * Play services missing or unavailable, is thrown to the caller.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }
}
