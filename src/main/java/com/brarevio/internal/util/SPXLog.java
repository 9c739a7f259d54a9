/*
 * Static log helpers named after android.util.Log's levels. The w, e and v methods pass their tag
 * and message straight to Log.
 */
package com.brarevio.internal.util;

import android.util.Log;

public class SPXLog
{
    public static void d(String tag, String s) {
    }

    public static void d(String tag, String s, Throwable throwable) {
    }

    public static void i(String tag, String s) {
    }

    public static void w(String tag, String s) {
        Log.w(tag, s);
    }

    public static void e(String tag, String s) {
        Log.e(tag, s);
    }

    public static void v(String tag, String s) {
        Log.v(tag, s);
    }
}
