/*
 * Derives the device's identity values from system state. The device type is read from Build.MODEL
 * and drives the sender type, the sender subtype and the device ID prefix. Storage and metrics IDs
 * come from Environment's network info, MAC and interface details come from NetworkInterface, and
 * a LAN check goes through ConnectivityManager. It also builds an MD5-based channel ID and a
 * timestamp session ID. Every method is static and reads live state on each call; the only stored
 * state is the lookup table and a ConfigDB used to reach a Context.
 */
package tv.belsario.config.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.environment.Environment;
import tv.belsario.config.environment.net.NetworkInfo;
import tv.belsario.utils.Logger;

/*
 * Utility for managing Unique IDs maintained by the application.
 */
public class IDUtils
{

    private static final String LOG_TAG = IDUtils.class.getSimpleName();
    /**
     * Used only by isConnectedToLAN, to get the Context for ConnectivityManager.
     */
    private static ConfigDB configDB = new ConfigDB();

    /**
     * Indexed in bytesToHex by a 4-bit value from 0 to 15, giving uppercase digits.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * @return A String equivalent to the device type
     * "firetv": For AmazonTV
     * "android": For everything else
     */
    public static String getMyDeviceType() {
        String deviceType = "android";
        // matches() needs the whole model to fit the pattern, so the model must start with "AFT".
        // For example, "AFTMM" gives "firetv" and "XAFT" gives "android".
        if (Build.MODEL.matches("AFT.*")) {
            deviceType = "firetv";
        }
        return deviceType;
    }

    /**
     * Maps the device type "android" to "remote" and any other type to "screen"; the next method
     * picks its label the same way.
     */
    public static String getMySenderType() {
        return getMyDeviceType() == "android" ? "remote" : "screen";
    }

    public static String getMySenderSubType() {
        return getMyDeviceType() == "android" ? "Android" : "Fire TV";
    }

    /**
     * Needs ConfigManager to already hold a Context. The result is the type plus the Android ID,
     * e.g. "firetv:" followed by the ANDROID_ID setting.
     */
    public static String getMyDeviceID() {

        ConfigManager configManager = ConfigManager.getInstance();
        String androidID = getMyAndroidID(configManager.getContext());

        // construct a unique device id from device type + android id
        String uniqueDeviceID = getMyDeviceType() + ":" + androidID;

        return uniqueDeviceID;
    }

    public static String getMyAndroidID(Context context) {

        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Logger.i(LOG_TAG, "Android ID = " + androidID);
        return androidID;
    }

    public static String getMyDeviceName() {

        return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }

	/*
     * Gets the storageID which has to be used to store session related data to
	 * local storage. This storageID is different across:
	 * 
	 *    - different LAN networks
	 */
	@NonNull
	public static String getDeviceCacheStorageId() {
		// Returns the BSSID as is, without the fallbacks that getDefaultNetworkId applies.
		return Environment.getNetworkInfo().getBssid();
	}

    /*
     * Gets the storageID which has to be used to store session related data to
     * local storage for acting as TV fingerprint
     */
    @NonNull
    public static String getDeviceReconnectionStorageId() {
        return getDefaultNetworkId();
    }

    /*
     * Gets the distinct ID which has to be used for metrics
     */
    @NonNull
    public static String getMetricsDistinctId() {
        return getDefaultNetworkId();
    }

    @NonNull
    private static String getDefaultNetworkId() {
        // Tries the BSSID first. Next it uses "ssid:ip" when both the SSID and external IP are
        // non-empty, e.g. SSID Home with IP x gives "Home:x". Then it falls back to the IP alone,
        // and finally to "UNKNOWN". An SSID is never used on its own.
        NetworkInfo netInfo = Environment.getNetworkInfo();
        if (!TextUtils.isEmpty(netInfo.getBssid())) {
            return netInfo.getBssid();
        } else if (!TextUtils.isEmpty(netInfo.getSsid()) && !TextUtils.isEmpty(netInfo.getExternalIpAddress())) {
            return String.format("%s:%s", netInfo.getSsid(), netInfo.getExternalIpAddress());
        } else if (!TextUtils.isEmpty(netInfo.getExternalIpAddress())) {
            return netInfo.getExternalIpAddress();
        }
        return "UNKNOWN";
    }

    public static void listInterfaces() {

        try {
            // Logs each interface's names, up state, hardware address and IPs. Any exception,
            // including one from bytesToHex when an interface has no hardware address, ends the
            // listing without a log line.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {

                NetworkInterface netIf = en.nextElement();
                byte[] macAddress = netIf.getHardwareAddress();
                Logger.i(LOG_TAG, "------------------");
                Logger.i(LOG_TAG, "Name = " + netIf.getDisplayName() + " | " + netIf.getName());
                Logger.i(LOG_TAG, "Details = " + netIf.toString());
                Logger.i(LOG_TAG, "isUP = " + String.valueOf(netIf.isUp()));
                Logger.i(LOG_TAG, "HWAddress = " + bytesToHex(macAddress));

                for (Enumeration<InetAddress> enumIpAddr = netIf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    Logger.i(LOG_TAG, "IP = " + inetAddress.getHostAddress());
                }
                Logger.i(LOG_TAG, "------------------");

            }
        } catch (Exception ex) {
        }
    }

    /*
     * Returns the hardware address of the first eth0/wlan0 interface that is up
     * and has an address, or null if none is found.
     */
    public static String getMACAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {

                NetworkInterface netIf = en.nextElement();
                // Names are compared ignoring case, and the interface must be up with at least one
                // address; the first match in enumeration order wins. A null hardware address
                // makes bytesToHex throw, and the catch then returns null.
                if ((netIf.getName().equalsIgnoreCase("eth0") || netIf.getName().equalsIgnoreCase("wlan0"))
                        && netIf.isUp() && netIf.getInetAddresses().hasMoreElements()) {
                    Logger.i(LOG_TAG, bytesToHex(netIf.getHardwareAddress()));
                    return bytesToHex(netIf.getHardwareAddress());
                }
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean isConnectedToLAN() {
        boolean rc = false;
        // Returns true only for an active, connected Wi-Fi or Ethernet network. Mobile data, no
        // active network or no ConnectivityManager all give false.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) configDB.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != connectivityManager) {
            android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != activeNetworkInfo) {
                if (activeNetworkInfo.isConnected()) {
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                            activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        rc = true;
                    }
                }
            }
        }

        return rc;
    }

    public static String getChannelIDWithMD5Hash(String appId, String deviceType, String deviceId)
    {
    	// When mChannelDemo is set, the inputs are ignored and every device gets the channel
    	// "demo".
    	if (ConfigManager.getInstance().mChannelDemo)
    	{
    		return "demo";
    	}
    	
        // The parts are lowercased before joining, so "App" and "app" hash alike. A null argument
        // throws NullPointerException here.
        appId = appId.toLowerCase();
        deviceType = deviceType.toLowerCase();
        deviceId = deviceId.toLowerCase();
        Logger.d(LOG_TAG, "appId=" + appId + " deviceType=" + deviceType + " deviceId=" + deviceId);
        String inputStr = appId + ":" + deviceType + ":" + deviceId;
        Logger.d(LOG_TAG, "Input string to MD5 hash = " + inputStr);
        MessageDigest m;
        try {

            m = MessageDigest.getInstance("MD5");
            m.update(inputStr.getBytes());
            byte[] digest = m.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF maps a negative byte into the range 0–255, so -1 becomes "ff".
                // Padding turns 0x0A's "a" into "0a", so the 16-byte digest always gives 32
                // characters.
                String hex = Integer.toHexString(0xFF & aDigest);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            String output = hexString.toString();
            output = output.toLowerCase();
            Logger.d(LOG_TAG, "Output channel string = " + output);
            return output;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the caller then gets an empty channel ID.
        return "";
    }

    public static String getSessionID() {
        Date date = new Date();
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f" with trailing fraction zeros dropped.
        // Turning '-', ' ' and '.' into ':' makes a colon-separated ID whose length varies with
        // the fraction. Two calls within one millisecond return the same ID.
        String sessionID = new Timestamp(date.getTime()).toString().replace('.', ':').replace(' ', ':').replace('-', ':');

        Logger.i(LOG_TAG, "Session id = " + sessionID);
        return sessionID;
    }

    public static String bytesToHex(byte[] bytes) {
        // Writes two uppercase characters per byte with no separators, e.g. {0x0A, (byte)0xFF}
        // gives "0AFF". An empty array gives "" and null throws NullPointerException.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
