// Stand-in for Firebase analytics (com.google.firebase.analytics.FirebaseAnalytics): sends and keeps nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Drops the event; Firebase would log it.
     */
    public void logEvent(String name, Bundle params) {
    }
}
