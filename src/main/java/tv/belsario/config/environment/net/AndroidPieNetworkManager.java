/*
 * Extends the broadcast-based manager for API 28 and later. SSID and BSSID are filled from the
 * platform only when a location permission is granted and location services are on. A
 * default-network callback registered in init parses an SSID from capability-change text and keeps
 * it in hackedSsid. That value serves as the SSID when the check fails or the platform returns
 * nothing usable. When a change reports a local network, onNetworkInfoChange replaces both
 * identifiers with the checked values before the base class handles it.
 */
package tv.belsario.config.environment.net;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;

@RequiresApi(api = Build.VERSION_CODES.P)
class AndroidPieNetworkManager extends DefaultNetworkManager {

    /**
     * Held as a field, so this manager keeps a reference to the registered callback; apart from
     * onLost and onCapabilitiesChanged its methods only log.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private ConnectivityManager.NetworkCallback networkCallback =
            new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    final String log = String.format(Locale.US,
                        "\nonAvailable(): \n" +
                        "\tNetwork : %s\n",
                        network);
                    Logger.v(LOG_TAG, log);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);

                    final String log = String.format(Locale.US,
                        "\nonLosing(): \n" +
                        "\tNetwork     : %s,\n" +
                        "\tmaxMsToLive : %d\n",
                        network, maxMsToLive);
                    Logger.v(LOG_TAG, log);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);

                    final String log = String.format(Locale.US,
                        "\nonLost(): \n" +
                        "\t Network : %s\n",
                        network);
                    Logger.v(LOG_TAG, log);
                    // Losing the default network drops the parsed SSID, so a later lookup without
                    // permission yields an empty string rather than the old network's name.
                    hackedSsid = "";
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Logger.v(LOG_TAG, "\nonUnavailable()\n");
                }

                @Override
                public void onCapabilitiesChanged(Network network,
                                                  NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);

                    final String log = String.format(Locale.US,
                        "\nonCapabilitiesChanged(): \n" +
                        "\tNetwork              : %s, \n" +
                        "\tNetworkCapabilities : %s\n",
                        network, networkCapabilities);
                    Logger.v(LOG_TAG, log);

                    // Parse the SSID out of networkCapabilities.toString()
                    try {
                        // Matches a quoted value after "SSID: " in the capabilities text; the
                        // greedy group runs to the last quote on that line, so for SSID: "Home" it
                        // captures Home.
                        Matcher m = Pattern.compile("SSID: \"(.*)\"").matcher(networkCapabilities.toString());
                        if (m.find()) {
                            String ssid = m.group(1);
                            // An empty match leaves the previous SSID in place instead of clearing
                            // it.
                            if (!TextUtils.isEmpty(ssid)) {
                                hackedSsid = ssid;
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(LOG_TAG,"Caught Exception reading SSID: " + e.getMessage());
                    }

                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);

                    final String log = String.format(Locale.US,
                        "\nonLinkPropertiesChanged(): \n" +
                        "\tNetwork        : %s,\n" +
                        "\tLinkProperties : %s\n",
                        network, linkProperties);
                    Logger.v(LOG_TAG, log);
                }

            };

    /**
     * Written on the network callback thread and read by SSID lookups, hence volatile; starts
     * empty, so a lookup before any capability change yields "".
     */
    private volatile String hackedSsid = "";


    private Application context;

    /**
     * The base constructor has already filled networkInfo from the platform; this blanks SSID and
     * BSSID until init can check permissions.
     */
    AndroidPieNetworkManager() {
        networkInfo.setSsid("");
        networkInfo.setBssid("");
    }

    @Override
    public void init(@NonNull final Application context) {
        // Must be stored before the lookups below, because the permission and location checks
        // return false while context is null.
        this.context = context;
        synchronized (this) {
            networkInfo.setSsid(getSsidUsingLocationPermissionCheck());
            networkInfo.setBssid(getBssidUsingLocationPermissionCheck());
        }
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager no callback is registered and hackedSsid stays empty.
        if (null != connectivityManager) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
        // The base init registers the connectivity broadcast receiver.
        super.init(context);
    }

    @Override
    protected void onNetworkInfoChange(@NonNull NetworkInfo newNetworkInfo, boolean notifyCallbacks) {
        // For mobile or disconnected states the identifiers set by the caller are left as they
        // are.
        if (newNetworkInfo.isConnectedToLocalNetwork()) {
            newNetworkInfo.setSsid(getSsidUsingLocationPermissionCheck());
            newNetworkInfo.setBssid(getBssidUsingLocationPermissionCheck());
        }
        super.onNetworkInfoChange(newNetworkInfo, notifyCallbacks);
    }

    @NonNull
    private String getSsidUsingLocationPermissionCheck() {
        // Example: with no location permission this returns the last parsed SSID, or "" if none
        // was parsed; with permission and location on but a platform SSID of "null", it still
        // returns hackedSsid.
        String ssid = hackedSsid;
        if (isLocationPermissionGranted() && isLocationEnabled()) {
            String wifiSSID = NetworkUtils.getWifiSSID();
            if (!TextUtils.isEmpty(wifiSSID) && !"null".equalsIgnoreCase(wifiSSID)) {
                ssid = NetworkUtils.getWifiSSID();
            }
        }
        return ssid;
    }

    @NonNull
    private String getBssidUsingLocationPermissionCheck() {
        // Unlike the SSID there is no parsed fallback, so a failed check yields an empty BSSID.
        String bssid = "";
        if (isLocationPermissionGranted() && isLocationEnabled()) {
            String wifiBSSID = NetworkUtils.getWifiBSSID();
            if (!TextUtils.isEmpty(wifiBSSID) && !"null".equalsIgnoreCase(wifiBSSID)) {
                bssid = wifiBSSID;
            }
        }
        return bssid;
    }

    private boolean isLocationPermissionGranted() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        for (String permission : permissions) {
            // Either fine or coarse location is enough; a null context, as before init, counts as
            // not granted.
            if (context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager;
        if (context != null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // LocationManager.isLocationEnabled needs API 28, matching the class's
                // RequiresApi.
                return locationManager.isLocationEnabled();
            }
        }
        return false;
    }

}
