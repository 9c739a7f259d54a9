package tv.belsario.config.environment.net;

import android.net.ConnectivityManager;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Network info class that represents the network to which this device is connected.
 */
public class NetworkInfo {

    /**
     * Compile-time check only; any int can still be stored and prints as "UNKNOWN".
     */
    @IntDef({DISCONNECTED, CONNECTING, CONNECTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectionState {
    }

    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    @IntDef({NONE, MOBILE, WIFI, ETHERNET})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectionType {
    }

    public static final int NONE = 0;
    public static final int MOBILE = 1;
    public static final int WIFI = 2;
    public static final int ETHERNET = 3;

    private String ssid;
    private String bssid;
    private String internalIpAddress;
    private String externalIpAddress;
    private int connectionState;
    private int connectionType;

    /**
     * Empty strings instead of nulls keep the getters and equals() free of null checks.
     */
    NetworkInfo() {
        this("",// ssid
                "",// bssid
                "",// ip address
                "",// external ip address
                DISCONNECTED,// connectionState
                NONE);// connectionType
    }

    NetworkInfo(@NonNull String ssid, @NonNull String bssid, @NonNull String internalIpAddress,
                @NonNull String externalIpAddress,
                int connectionState, int connectionType) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.internalIpAddress = internalIpAddress;
        this.externalIpAddress = externalIpAddress;
        this.connectionState = connectionState;
        this.connectionType = connectionType;
    }

    /**
     * Makes a shallow copy; strings are immutable, so the copy is independent.
     */
    NetworkInfo(@NonNull NetworkInfo networkInfo) {
        this(networkInfo.ssid, networkInfo.bssid, networkInfo.internalIpAddress, networkInfo.externalIpAddress, networkInfo.connectionState, networkInfo.connectionType);
    }
    /**
     * Gets the SSID of the network (only wifi will have a value, otherwise an empty string).
     *
     * @return String
     */
    @NonNull
    public String getSsid() {
        return ssid;
    }

    void setSsid(@NonNull String ssid) {
        this.ssid = ssid;
    }

    /**
     * Gets the BSSID (Basic Service Set Identifier) of the network (MAC address of the wifi
     * access point).
     *
     * @return String
     */
    @NonNull
    public String getBssid() {
        return bssid;
    }

    void setBssid(@NonNull String bssid) {
        this.bssid = bssid;
    }

    /**
     * Gets internal IP address of this device
     */
    @NonNull
    public String getInternalIpAddress() {
        return internalIpAddress;
    }

    void setInternalIpAddress(@NonNull String ip) {
        this.internalIpAddress = ip;
    }

    /**
     * Gets external IP address of this device
     */
    @NonNull
    public String getExternalIpAddress() {
        return externalIpAddress;
    }

    void setExternalIpAddress(@NonNull String ip) {
        this.externalIpAddress = ip;
    }

    /**
     * Gets the connection state
     *
     * @return int
     */
    @ConnectionState
    public int getConnectionState() {
        return connectionState;
    }

    void setConnectionState(@ConnectionState int connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * Gets the connection type.
     *
     * @return int
     */
    @ConnectionType
    public int getConnectionType() {
        return connectionType;
    }

    void setConnectionType(@ConnectionType int connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * Checks whether this network info is currently connected to a network that supports ip connections
     * (i.e. either wifi or ethernet).
     *
     * @return boolean
     */
    public boolean isConnectedToLocalNetwork() {
        // A connecting or cellular network counts as not local; for example, state CONNECTED with
        // type MOBILE returns false.
        return CONNECTED == getConnectionState() && (WIFI == getConnectionType() || ETHERNET == getConnectionType());
    }

    /**
     * Checks whether this network info is currently connected to a cellular network.
     *
     * @return boolean
     */
    public boolean isConnectedToCellularNetwork() {
        return CONNECTED == getConnectionState() && (MOBILE == getConnectionType());
    }

    /**
     * Compare 2 objects for equality.
     *
     * @param o The object to compare. If it is not of the same type returns false.
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        // Every string field must be non-null or this throws; hashCode is not overridden to match.
        return o instanceof NetworkInfo && ssid.equals(((NetworkInfo) o).ssid) && bssid.equals(((NetworkInfo) o).bssid) && internalIpAddress.equals(((NetworkInfo) o).internalIpAddress) && externalIpAddress.equals(((NetworkInfo) o).externalIpAddress) &&
                connectionState == (((NetworkInfo) o).connectionState) &&
                connectionType == (((NetworkInfo) o).connectionType);
    }

    /**
     * Compares only state and type, ignoring names and addresses; a null argument counts as a
     * change.
     */
    public boolean connectionStateIsEqualTo(@Nullable NetworkInfo oldNetworkInfo) {
        return null != oldNetworkInfo && connectionState == oldNetworkInfo.connectionState &&
                connectionType == oldNetworkInfo.connectionType;
    }

    @Override
    public String toString() {
        return String.format("[" +
                "ssid=%s, " +
                "bssid=%s, " +
                "internal_ip=%s, " +
                "external_ip=%s, " +
                "connectionState=%s, " +
                "connectionType=%s" +
                "]",
                ssid,
                bssid,
                internalIpAddress,
                externalIpAddress,
                getConnectionStateString(),
                getConnectionTypeString()
        );
    }

    private String getConnectionStateString() {
        switch (connectionState) {
            case DISCONNECTED:
                return "DISCONNECTED";
            case CONNECTING:
                return "CONNECTING";
            case CONNECTED:
                return "CONNECTED";
            default:
                return "UNKNOWN";
        }
    }

    private String getConnectionTypeString() {
        switch (connectionType) {
            case NONE:
                return "NONE";
            case MOBILE:
                return "MOBILE";
            case WIFI:
                return "WIFI";
            case ETHERNET:
                return "ETHERNET";
            default:
                return "UNKNOWN";
        }
    }

    @ConnectionState
    static int toConnectionState(@Nullable android.net.NetworkInfo androidNetworkInfo) {
        if (null == androidNetworkInfo) {
            return DISCONNECTED;
        }
        // Connecting but not yet connected maps to CONNECTING; disconnecting or failed maps to
        // DISCONNECTED.
        if (!androidNetworkInfo.isConnected() && androidNetworkInfo.isConnectedOrConnecting()) {
            return CONNECTING;
        }
        if (androidNetworkInfo.isConnected()) {
            return CONNECTED;
        }
        return DISCONNECTED;
    }

    @ConnectionType
    static int toConnectionType(@Nullable android.net.NetworkInfo androidNetworkInfo) {
        if (null == androidNetworkInfo) {
            return NONE;
        }
        switch (androidNetworkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            // Types other than Wi-Fi, mobile and Ethernet, such as Bluetooth or VPN, map to NONE,
            // so such a network is neither local nor cellular.
            default:
                return NONE;
        }
    }

}
