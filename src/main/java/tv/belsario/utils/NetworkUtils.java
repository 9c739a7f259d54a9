/*
 * Answers connectivity questions through Android's ConnectivityManager and WifiManager, using the
 * application Context from UtilsManager, and reads the device's IPv4 address from its network
 * interfaces. The Wi-Fi and address queries fall back to an empty string when a Context, service
 * or connection is missing. The last active NetworkInfo is kept in a static field shared by
 * isWifiAvailable and getActiveNetworkInfo.
 */
package tv.belsario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {
    private static final String LOG_TAG = "NetworkUtils";
    /**
     * Refreshed by getActiveNetworkInfo; when no Context is available that method returns this
     * previous value instead.
     */
    private static NetworkInfo sActiveNetworkInfo = null;

    public static boolean isWifiAvailable() {
        sActiveNetworkInfo = NetworkUtils.getActiveNetworkInfo();

        // True only when the active network is Wi-Fi; a connected mobile network with Wi-Fi merely
        // enabled gives false.
        return (sActiveNetworkInfo != null &&
                sActiveNetworkInfo.isConnected() &&
                sActiveNetworkInfo.isConnectedOrConnecting() &&
                sActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static String getWifiSSID() {
        String wifiSSID = "";

        Context context = UtilsManager.getContext();

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                // Looks up the Wi-Fi network by type rather than the active network, unlike
                // isWifiAvailable.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (networkInfo != null && networkInfo.isConnected()) {
                    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                        if (wifiInfo != null) {
                            wifiSSID = wifiInfo.getSSID();
                        }
                    }
                }
            }
        }

        // Empty when the Context, a service, the Wi-Fi connection or the WifiInfo is missing.
        return wifiSSID;
    }

    /**
     * Same lookup chain as getWifiSSID, reading the access point's BSSID instead.
     */
    public static String getWifiBSSID() {
        String wifiBSSID = "";

        Context context = UtilsManager.getContext();

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (networkInfo != null && networkInfo.isConnected()) {
                    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                        if (wifiInfo != null) {
                            wifiBSSID = wifiInfo.getBSSID();
                        }
                    }
                }
            }
        }

        return wifiBSSID;
    }

    @Nullable
    public static NetworkInfo getActiveNetworkInfo() {

        Context context = UtilsManager.getContext();

        // Without a Context the cache is left as is, so the result may be stale or still the
        // initial null.
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            sActiveNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }

        return sActiveNetworkInfo;
    }

    public String getIPV4Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                // Only interfaces named eth0 or wlan0, in any letter case, count; the first in
                // enumeration order that is up and has an IPv4 address wins.
                if (intf.getName().equalsIgnoreCase("eth0") || intf.getName().equalsIgnoreCase("wlan0")) {
                    if (intf.isUp() && intf.getInetAddresses().hasMoreElements()) {
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // IPv6 addresses on the same interface are skipped; the first
                            // Inet4Address is returned as dotted text such as 192.168.1.20.
                            if (inetAddress instanceof Inet4Address) {
                                Logger.i(LOG_TAG, "IP = "+ inetAddress.getHostAddress() +"| intf="+intf.getName());
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SocketException while listing interfaces, yields an empty
            // string, the same as finding no address.
            return "";
        }
        return "";
    }
}
