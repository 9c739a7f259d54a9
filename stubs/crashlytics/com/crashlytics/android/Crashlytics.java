// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): sends and keeps nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {}

    /**
     * Nothing is kept here, while Crashlytics adds the message to the log sent with the next crash
     * report.
     */
    public static void log(String message) {
    }

    public static void logException(Throwable throwable) {
    }
}
