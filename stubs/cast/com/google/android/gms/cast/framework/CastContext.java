// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework.CastContext): the shared cast
// context and its session manager (no device, no session, unless a test starts one).
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {

    private static CastContext sInstance;

    private final SessionManager mSessionManager = new SessionManager();

    private CastContext() {}

    /**
     * This stub reads no OptionsProvider; Google Cast's getSharedInstance fails when the manifest
     * declares none.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CastContext();
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
