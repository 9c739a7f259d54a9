// Stand-in for Firebase analytics (com.google.firebase.analytics.FirebaseAnalytics): sends nothing; keeps the
// logged events in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final List<Pair<String, Bundle>> mEvents = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        mEvents.add(Pair.create(name, params));
    }

    /** Stand-in: the events logged so far (name, parameters). */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return mEvents;
    }
}
