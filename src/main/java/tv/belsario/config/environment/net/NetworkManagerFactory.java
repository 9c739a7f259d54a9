/*
 * Picks the implementation by platform level: below Android 9 (API 28) DefaultNetworkManager,
 * otherwise AndroidPieNetworkManager.
 */
package tv.belsario.config.environment.net;

import android.os.Build;
import android.support.annotation.NonNull;

public class NetworkManagerFactory {

    @NonNull
    public static INetworkManager create() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return new DefaultNetworkManager();
        } else {
            return new AndroidPieNetworkManager();
        }
    }
}
