/*
 * Tracks network state from the system connectivity broadcast and adds data from ConfigManager.
 * Each broadcast becomes a NetworkInfo, built from the broadcast's own network info or else from
 * the active network, and is passed to onNetworkInfoChange. While a local network is up,
 * configCallback is registered with ConfigManager. When it reports SDK mode ACTIVE, it reads the
 * external IP address and publishes a copy of the current info carrying it, with notifyCallbacks
 * false. Leaving local networks clears the cached external address.
 */
package tv.belsario.config.environment.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.BelsarioError;

class DefaultNetworkManager extends NetworkManager {

    private class WifiConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            log(intent);
            NetworkInfo newNetworkInfo = null;
            // Prefers the network info carried by the broadcast and only queries the active
            // network when it is absent or describes a network other than the active one.
            if (null != intent && intent.hasExtra(ConnectivityManager.EXTRA_NETWORK_INFO)) {
                final android.net.NetworkInfo androidNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                final android.net.NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo();
                // Example: a WIFI broadcast arriving while the active network is MOBILE fails the
                // type check, so the active network is used instead; a null active network accepts
                // the broadcast as is.
                if (null != androidNetworkInfo
                        && (null == activeNetworkInfo || activeNetworkInfo.getType() == androidNetworkInfo.getType())) {
                    final int connectionState = NetworkInfo.toConnectionState(androidNetworkInfo);
                    final int connectionType = NetworkInfo.toConnectionType(androidNetworkInfo);
                    newNetworkInfo = new NetworkInfo();
                    newNetworkInfo.setConnectionState(connectionState);
                    newNetworkInfo.setConnectionType(connectionType);
                    // Only a wifi broadcast fills SSID, BSSID and internal IP here; an ethernet
                    // broadcast keeps the empty defaults.
                    if (androidNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // Read the SSID and BSSID directly instead of relying on the broadcast
                        newNetworkInfo.setSsid(NetworkUtils.getWifiSSID());
                        newNetworkInfo.setBssid(NetworkUtils.getWifiBSSID());
                        newNetworkInfo.setInternalIpAddress(ConfigManager.getInstance().getInternalIPV4Address());
                    }
                }
            }
            // The broadcast carried no usable network info, so fall back to the active network info
            if (null == newNetworkInfo) {
                newNetworkInfo = new NetworkInfo();
                newNetworkInfo.setConnectionState(NetworkInfo.toConnectionState(NetworkUtils.getActiveNetworkInfo()));
                newNetworkInfo.setConnectionType(NetworkInfo.toConnectionType(NetworkUtils.getActiveNetworkInfo()));
                // In this fallback both wifi and ethernet get the identifiers and internal IP.
                if (newNetworkInfo.isConnectedToLocalNetwork()) {
                    newNetworkInfo.setSsid(NetworkUtils.getWifiSSID());
                    newNetworkInfo.setBssid(NetworkUtils.getWifiBSSID());
                    newNetworkInfo.setInternalIpAddress(ConfigManager.getInstance().getInternalIPV4Address());
                }
            }

            if (newNetworkInfo.isConnectedToLocalNetwork()) {
                // The callback is added again on every local-network broadcast, in addition to the
                // registration in the constructor.
                ConfigManager.getInstance().addConfigFetchCallback(configCallback);
            } else {
                // The new info already has an empty external IP; this also clears the cached
                // value.
                externalIpAddress = "";
            }

            onNetworkInfoChange(newNetworkInfo);
        }

    }

    private ICommandCallback<SDKMode> configCallback = new ICommandCallback<SDKMode>() {

        @Override
        public void onSuccess(SDKMode sdkMode) {
            // Other modes leave networkInfo and externalIpAddress untouched.
            if (SDKMode.ACTIVE == sdkMode) {
                externalIpAddress = getExternalIpAddress();
                // Works on a copy of the current info, so the info handed on differs from it only
                // in the external IP.
                NetworkInfo newNetworkInfo = new NetworkInfo( getNetworkInfo());
                newNetworkInfo.setExternalIpAddress(externalIpAddress);
                // Passed with notifyCallbacks false, unlike the broadcast path.
                onNetworkInfoChange(newNetworkInfo, false);
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            // A failed config fetch clears the cached address but leaves the published networkInfo
            // as it was.
            externalIpAddress = "";
        }

    };

    /**
     * Field initializers run before the constructor body, so the initial NetworkInfo gets an empty
     * external IP.
     */
    private String externalIpAddress = "";

    DefaultNetworkManager() {
        networkInfo = new NetworkInfo(
                NetworkUtils.getWifiSSID(),
                NetworkUtils.getWifiBSSID(),
                ConfigManager.getInstance().getInternalIPV4Address(),
                externalIpAddress,
                NetworkInfo.toConnectionState(NetworkUtils.getActiveNetworkInfo()),
                NetworkInfo.toConnectionType(NetworkUtils.getActiveNetworkInfo())
        );
        ConfigManager.getInstance().addConfigFetchCallback(configCallback);
    }

    @Override
    public void init(@NonNull Application context) {
        WifiConnectivityReceiver networkChangeReceiver = new WifiConnectivityReceiver();
        // The receiver is created only here, so no connectivity changes are tracked until init
        // runs.
        context.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @NonNull
    private String getExternalIpAddress() {
        // A ConfigDBException is logged and leaves this empty string as the result.
        String externalIpAddress = "";
        try {
            externalIpAddress = ConfigManager.getInstance().getExternalIPV4Address();
        } catch (ConfigDBException e) {
            Logger.e(LOG_TAG,"Error obtaining external IP address");
        }
        return externalIpAddress;
    }

    private void log(@Nullable Intent intent) {
        // Stays empty when the intent or its extras are null; otherwise holds one "key : value"
        // line per extra.
        String log = "";
        if (null != intent && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            StringBuilder sb = new StringBuilder();
            for (String key: bundle.keySet()) {
                sb.append(String.format("%s : %s\n", key, bundle.get(key)));
            }
            log = sb.toString();
        }
        Logger.d(LOG_TAG, "\nCurrent BSSID           : " + getNetworkInfo().getBssid()
                + "\nNew BSSID                : " + NetworkUtils.getWifiBSSID()
                + "\nNew NetworkInfo          : " + NetworkUtils.getActiveNetworkInfo()
                + "\nNetwork Broadcast intent : " + log);
    }

}
