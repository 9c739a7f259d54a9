/*
 * Sends errors and messages to Crashlytics and swallows any exception it throws, so logging never
 * fails the caller. When the app is debuggable, logMessage writes to logcat instead.
 */
package co.cytero.core.util;

import android.util.Log;

import co.cytero.core.BaseCyteroApplication;

import com.crashlytics.android.Crashlytics;

public class RemoteLog {

    public static void sendNonFatal(Exception e) {
        try {
            Crashlytics.logException(e);
        } catch (Exception ignored) {}
    }

    public static void logMessage(String s) {
        DPLog.checkpoint();
        if (AppUtil.isDebuggable(BaseCyteroApplication.getBaseInstance())) {
            Log.d("Fabric logging:", s);
        } else {
            try {
                Crashlytics.log(s);
            } catch (Exception e) {
                DPLog.e(e);
            }
        }
    }
}
