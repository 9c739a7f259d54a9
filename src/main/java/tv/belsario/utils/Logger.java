/*
 * Forwards log calls to android.util.Log only when the call's level is at or above one
 * process-wide threshold. The threshold starts at VERBOSE and may be changed at any time.
 */
package tv.belsario.utils;

import android.util.Log;

/**
 * SDK log: android.util.Log gated by one level for the whole SDK.
 */
public class Logger {

    /** Log levels, most verbose first; NONE turns logging off. */
    public enum TYPE {VERBOSE, DEBUG, INFO, WARN, ERROR, NONE}

    /**
     * Volatile, so a level set on one thread is seen by logging calls on other threads.
     */
    private static volatile TYPE logLevel = TYPE.VERBOSE;

    public static TYPE getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(TYPE level) {
        logLevel = level;
    }

    private static boolean on(TYPE type) {
        // Enum order is the ranking. With the level at WARN, WARN and ERROR pass and the rest are
        // dropped; NONE blocks everything.
        return type.ordinal() >= logLevel.ordinal() && logLevel != TYPE.NONE;
    }

    public static void v(String tag, String msg) {
        // String.valueOf hands Log the text "null" instead of a null message.
        if (on(TYPE.VERBOSE)) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (on(TYPE.DEBUG)) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (on(TYPE.INFO)) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (on(TYPE.WARN)) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (on(TYPE.ERROR)) Log.e(tag, String.valueOf(msg));
    }
}
