/*
 * Contract for network managers: initialize with the application, read the current NetworkInfo or
 * its connection checks, and add or remove callbacks that receive each changed NetworkInfo.
 */
package tv.belsario.config.environment.net;

import android.app.Application;
import android.support.annotation.NonNull;

public interface INetworkManager {

    interface NetworkChangeCallback {

        /**
         * Called on network info change
         *
         * @param newNetworkInfo {NetworkInfo}
         */
        void onNetworkInfoChange(@NonNull NetworkInfo newNetworkInfo);

    }

    void init(@NonNull Application context);

    @NonNull
    NetworkInfo getNetworkInfo();

    boolean isConnectedToLocalNetwork();

    boolean isConnectedToCellularNetwork();

    void addNetworkChangeCallback(@NonNull NetworkChangeCallback callback);

    void removeNetworkChangeCallback(@NonNull NetworkChangeCallback callback);

}
