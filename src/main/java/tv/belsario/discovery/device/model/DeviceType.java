/*
 * Enumerates the screen kinds the SDK supports; each entry fixes at construction its config name,
 * display label, controller and connection-strategy classes and a set of capability flags. The
 * classes are resolved by name when the enum is first initialised, and a class missing from the
 * classpath leaves its field null instead of failing. getConfig looks the entry up in the config
 * service by typeName.
 */
package tv.belsario.discovery.device.model;

import tv.belsario.api.ScreenType;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Logger;

/**
 * The kinds of screen the SDK knows: how each is named in config and shown to the user, which
 * controller and connection strategy drive it (found by name, as the launchers are loaded by
 * reflection) and what it supports.
 */
public enum DeviceType {
    /**
     * The first three entries have no controller or strategy, every flag false and protocolVersion
     * 0.
     */
    UNKNOWN("unknown", "Unknown", null, null, false, false, false, 0, false, false, false, false),
    BAD_DEVICE("bad_device", "Unsupported device", null, null, false, false, false, 0, false, false, false, false),
    ANDROID("android", "Android", null, null, false, false, false, 0, false, false, false, false),
    CHROMECAST("chromecast", "Chromecast", "GoogleCastLauncher", "SyncLaunchConnectionExtension", true, true, false, 1, false, false, false, false),
    FIRETV("firetv", "Fire TV", "FireTvController", "LaunchSyncConnectionExtension", true, true, false, 1, true, true, true, true),
    /**
     * Every entry with pairingSupported true has protocolVersion 4; every other entry with a
     * controller has 1.
     */
    LG_NETCAST("lg_netcast", "LG Smart TV", "DialAppLauncher", "LaunchSyncConnectionExtension", true, true, true, 4, true, true, true, true),
    LG_WEBOS("lg_webos", "LG webOS TV", "LgWebOsLauncher", "LaunchSyncConnectionExtension", true, true, true, 4, true, true, true, true),
    ROKU("roku", "Roku", "RokuLauncher", "LaunchSyncConnectionExtension", true, true, false, 1, true, true, true, true),
    SAMSUNGTV_SMART("samsungtv_smart", "Samsung Smart TV", "SamsungAppLauncher", "LaunchSyncConnectionExtension", true, true, false, 1, true, true, true, true),
    SAMSUNGTV_TIZEN("samsungtv_tizen", "Samsung Tizen TV", "SamsungLauncher", "LaunchSyncConnectionExtension", true, true, false, 1, true, true, true, true),
    SONY_ANDROID_TV("sony_android_tv", "Sony Android TV", "SonyLauncher", "LaunchSyncConnectionExtension", true, true, true, 4, false, false, false, true),
    SONY_BDP("sony_bdp", "Sony Blu-ray Player", "DialLauncher", "LaunchSyncConnectionExtension", true, true, false, 1, false, false, false, true),
    SONYTV_2014("sonytv_2014", "Sony TV", "SonyLauncher", "LaunchSyncConnectionExtension", true, true, true, 4, false, false, false, true),
    /**
     * The only entry that names a controller but no connection strategy, and the only entry with a
     * controller whose trackingEnabled is false.
     */
    TEST_DEVICE("test_device", "Test device", "SenderTestClient", null, true, false, false, 1, false, false, false, false),
    VIZIO("vizio", "VIZIO", "DialLauncher", "LaunchSyncConnectionExtension", true, true, false, 1, false, false, false, true),
    /**
     * This entry allows install and requires the app, but its install can be neither retried nor
     * cancelled.
     */
    XBOX_ONE("xbox_one", "Xbox One", "DialLauncher", "LaunchSyncConnectionExtension", true, true, false, 1, true, false, false, true);

    private static final String TAG = "DeviceType";

    /** The name config and metrics use for this type. */
    public final String typeName;
    public final String displayName;
    /**
     * Raw Class that is null either when no name was given or when the class is not on the
     * classpath; a null alone does not tell which.
     */
    public final Class controllerClass;
    public final Class connectionStrategyClass;
    public final boolean syncEnabled;
    public final boolean trackingEnabled;
    public final boolean pairingSupported;
    /** For a screen that pairs, the length of the PIN it shows (the PIN card reads it). */
    public final int protocolVersion;
    /**
     * The install flags and requiresAppInstall vary independently. Several entries require the app
     * while allowing no install, with only the last flag true.
     */
    public final boolean installAllowed;
    public final boolean installRetryable;
    public final boolean installCancelable;
    public final boolean requiresAppInstall;

    DeviceType(String typeName, String displayName, String controller, String connectionStrategy,
               boolean syncEnabled, boolean trackingEnabled, boolean pairingSupported, int protocolVersion,
               boolean installAllowed, boolean installRetryable, boolean installCancelable, boolean requiresAppInstall) {
        this.typeName = typeName;
        this.displayName = displayName;
        // The full name is a fixed package plus the short name, e.g. "DialLauncher" becomes
        // tv.belsario.controller.dial.DialLauncher. Strategies are looked up under
        // tv.belsario.c.a.a.extension.connection in the same way.
        this.controllerClass = load(controller == null ? null : "tv.belsario.controller.dial." + controller);
        this.connectionStrategyClass = load(connectionStrategy == null ? null : "tv.belsario.c.a.a.extension.connection." + connectionStrategy);
        this.syncEnabled = syncEnabled;
        this.trackingEnabled = trackingEnabled;
        this.pairingSupported = pairingSupported;
        this.protocolVersion = protocolVersion;
        this.installAllowed = installAllowed;
        this.installRetryable = installRetryable;
        this.installCancelable = installCancelable;
        this.requiresAppInstall = requiresAppInstall;
    }

    /**
     * Class.forName also initialises the class it finds. A missing class yields null instead of an
     * exception, so one absent launcher cannot stop the enum from loading; other errors are not
     * caught.
     */
    private static Class load(String className) {
        try {
            return className == null ? null : Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The config service's settings for this type, or null while there is no config. */
    public ScreenDeviceConfig getConfig() {
        try {
            // Looked up by typeName, e.g. "unknown". A ConfigDBException is logged and turned into
            // null.
            return ConfigManager.getInstance().getScreenDeviceConfig(typeName);
        } catch (ConfigDBException e) {
            Logger.w(TAG, "No screen device config for " + typeName);
            return null;
        }
    }

    /** The kind of screen a stream is asked for on this type. */
    public ScreenType getScreenType() {
        // Returns a new ScreenType on every call, built the same way for every entry.
        return new ScreenType();
    }
}
