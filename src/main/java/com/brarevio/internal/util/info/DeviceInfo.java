/*
 * Collects device, network, locale, location and screen facts from Android system services and
 * Build fields. The constructor resolves the location, telephony and connectivity services and
 * captures the active network once. The connection type therefore reflects the network at
 * construction time, not at call time. Queries that need a runtime permission check it through
 * checkPermission and fall back to null or the unknown code when it is not granted.
 */
package com.brarevio.internal.util.info;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.brarevio.internal.core.LocationManager;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.Encrypt;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public final class DeviceInfo {

    public static final String LOGTAG = DeviceInfo.class.getSimpleName();

    private SPXContext _context;

    private LocationManager _locManager;
    private TelephonyManager _teleManager;
    private ConnectivityManager _connectivityManager;
    /**
     * Taken once in the constructor and never refreshed; it stays null when ACCESS_NETWORK_STATE
     * is not granted or no network is active.
     */
    private NetworkInfo _activeNetwork;

    public DeviceInfo(final SPXContext context) {
        _context = context;
        _locManager = _context.getLocationManager();
        _teleManager = (TelephonyManager) context.getAppContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        _connectivityManager = (ConnectivityManager) context.getAppContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        _activeNetwork = checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                ? _connectivityManager.getActiveNetworkInfo() : null;
    }

    @Nullable
    public String getCarrierId() {
        // An empty operator code, as when no network is registered, is turned into null so callers
        // see a single absent value.
        String carrierId = null;
        if (_teleManager != null) {
            carrierId = _teleManager.getNetworkOperator();
            if (carrierId == null || carrierId.isEmpty()) {
                carrierId = null;
            }
        }

        return carrierId;
    }

    /**
     * Returns an integer code from ConnectionType. Ethernet and Wi-Fi map directly, while mobile
     * networks are graded by subtype: for example, TYPE_MOBILE with NETWORK_TYPE_HSPA gives
     * CELLULAR_DATA_3G, code 4. Any other network type gives UNKNOWN, code 0.
     */
    public int getConnectionType() {
        if (_connectivityManager == null || _activeNetwork == null
                || !checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return ConnectionType.UNKNOWN.getValue();
        }

        if (_connectivityManager == null || _activeNetwork == null) return ConnectionType.UNKNOWN.getValue();

        switch (_activeNetwork.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.ETHERNET.getValue();
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI.getValue();
            case ConnectivityManager.TYPE_MOBILE:
                return getConnectionSubType(_activeNetwork.getSubtype());
        }

        return ConnectionType.UNKNOWN.getValue();
    }

    /**
     * Buckets a telephony subtype into 2G, 3G or 4G. Only LTE counts as 4G, and any subtype not
     * listed falls through to UNKNOWN.
     */
    private int getConnectionSubType(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN: {
                return ConnectionType.CELLULAR_DATA_2G.getValue();
            }
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_UMTS: {
                return ConnectionType.CELLULAR_DATA_3G.getValue();
            }
            case TelephonyManager.NETWORK_TYPE_LTE: {
                return ConnectionType.CELLULAR_DATA_4G.getValue();
            }
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                return ConnectionType.UNKNOWN.getValue();
            }
        }

        return ConnectionType.UNKNOWN.getValue();
    }

    /**
     * Uses the three-letter ISO country of the resources configuration locale, which can differ
     * from the default locale that getLanguageCode reads.
     */
    public String getCountryCode() {
        return _context.getAppContext().getResources().
                getConfiguration().locale.getISO3Country();
    }

    @Nullable
    public String getImeiHash() {
        String imeiHash = null;
        // Needs both the telephony service and READ_PHONE_STATE; otherwise null is returned and
        // the device id is never read.
        if (_teleManager != null && checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            imeiHash = Encrypt.sha1(_teleManager.getDeviceId());
        }

        return imeiHash;
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6. Returns null when no such address is found or the interface listing throws
     * SocketException.
     */
    public String getDeviceIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    public double getLatitude() {
        Location loc = _locManager.getCurrentLocation();
        // A missing location is reported as 0, which callers cannot tell apart from a real
        // coordinate of 0; getLongitude behaves the same way.
        return loc != null ? loc.getLatitude() : 0;
    }

    public double getLongitude() {
        Location loc = _locManager.getCurrentLocation();
        return loc != null ? loc.getLongitude() : 0;
    }

    public String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceHardware() {
        return Build.HARDWARE;
    }

    public String getDeviceOs() {
        return "Android";
    }

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getDeviceType() {
        return 1;
    }


    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Size in pixels of the default display as the window manager reports it; the service is
     * looked up again on every call, as in getDeviceHeight.
     */
    public int getDeviceWidth() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager)_context.getAppContext().
                getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }

    public int getDeviceHeight() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager)_context.getAppContext().
                getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * Checks the permission for this app or, during an inter-process call, for the caller.
     */
    private boolean checkPermission(String requestedPermissions) {
        return _context.getAppContext().checkCallingOrSelfPermission(requestedPermissions)
                == PackageManager.PERMISSION_GRANTED;
    }
}
