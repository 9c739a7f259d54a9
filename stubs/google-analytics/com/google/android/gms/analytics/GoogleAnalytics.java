// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): makes trackers that send
// nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        // Analytics reads tracker settings from this resource; unread here.
        return new Tracker(configResId);
    }
}
