// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): sends nothing; keeps the hits in
// memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final int mConfigResId;
    private final List<Map<String, String>> mHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private boolean mAdvertisingIdCollection;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        mHits.add(params);
    }

    /** Stand-in: the hits sent so far. */
    public List<Map<String, String>> getSentHits() {
        return mHits;
    }
}
