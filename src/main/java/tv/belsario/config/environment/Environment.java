package tv.belsario.config.environment;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import tv.belsario.config.environment.net.INetworkManager;
import tv.belsario.config.environment.net.NetworkInfo;
import tv.belsario.config.environment.net.NetworkManagerFactory;

/**
 * Class representing the environment where BelsarioSDK lives.
 */
public final class Environment {

    /**
     * Null until init() runs; getApplicationContext() returns whatever was set last.
     */
    private static Application context;
    /**
     * Created at class load, before init(), so the manager can already answer getNetworkInfo()
     * when no context has been given yet.
     */
    private static INetworkManager networkManager = NetworkManagerFactory.create();

    /**
     * Initialization method.
     */
    public static void init(@NonNull final Application context) {
        Environment.context = context;
        // The context is stored before the manager is initialised, so anything the manager
        // triggers can already read it.
        networkManager.init(context);
    }

    /**
     * Get application context object
     */
    @Nullable
    public static Application getApplicationContext() {
        // If initialization has been done properly, it should never return null
        return context;
    }

    /**
     * Gets the current network state.
     *
     * @return {@link NetworkInfo}
     */
    @NonNull
    public static NetworkInfo getNetworkInfo() {
        return networkManager.getNetworkInfo();
    }

    /**
     * Checks whether the device is connected to a network that supports ip connections.
     *
     * @return true if the device is connected to a wifi or ethernet network, false otherwise.
     */
    public static boolean isConnectedToLocalNetwork() {
        return networkManager.isConnectedToLocalNetwork();
    }

    /**
     * Checks whether the device is connected to a cellular connection.
     *
     * @return true if the device is connected to a cellular network, false otherwise.
     */
    public static boolean isConnectedToCellularNetwork() {
        return networkManager.isConnectedToCellularNetwork();
    }

    /**
     * Adds a callback that notifies callbacks of network info changes
     *
     * @param callback       {@link INetworkManager.NetworkChangeCallback}
     */
    public static void addNetworkChangeCallback(@NonNull INetworkManager.NetworkChangeCallback callback) {
        networkManager.addNetworkChangeCallback(callback);
    }

    /**
     * Removes a NetworkChangeCallback. The Network Change Callback will no longer get calls on network info changes.
     *
     * @param callback {@link INetworkManager.NetworkChangeCallback}
     */
    public static void removeNetworkChangeCallback(@NonNull INetworkManager.NetworkChangeCallback callback) {
        networkManager.removeNetworkChangeCallback(callback);
    }

    /**
     * Replaces the manager for tests; callbacks added to the old manager are not moved over.
     */
    @VisibleForTesting
    static void inject(INetworkManager networkManager) { Environment.networkManager = networkManager; }

}
