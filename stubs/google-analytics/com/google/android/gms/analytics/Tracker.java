// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): sends and keeps no hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final int mConfigResId;
    private boolean mAdvertisingIdCollection;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    /**
     * The hit is dropped; the library queues it for sending.
     */
    public void send(Map<String, String> params) {
    }
}
