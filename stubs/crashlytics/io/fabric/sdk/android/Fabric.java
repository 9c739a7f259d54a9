// Stand-in for Fabric (io.fabric.sdk.android.Fabric): records that it was started; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

    private static volatile boolean sInitialized;

    private Fabric() {}

    /**
     * The context and kits are ignored here; the real Fabric starts the given kits.
     */
    public static void with(Context context, Crashlytics... kits) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
