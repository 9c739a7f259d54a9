// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): sends nothing; keeps the logged messages and
// exceptions in memory.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {

    private static final List<String> sMessages = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Throwable> sExceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    public Crashlytics() {}

    public static void log(String message) {
        sMessages.add(message);
    }

    public static void logException(Throwable throwable) {
        sExceptions.add(throwable);
    }

    /** Stand-in: the messages logged so far. */
    public static List<String> getLoggedMessages() {
        return sMessages;
    }

    /** Stand-in: the exceptions logged so far. */
    public static List<Throwable> getLoggedExceptions() {
        return sExceptions;
    }
}
