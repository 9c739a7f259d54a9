package tv.belsario.config.api;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.PatternSyntaxException;

import tv.belsario.config.api.applet.AppletConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.config.controller.ConfigDB;
import tv.belsario.config.controller.ConfigFetcher;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.UtilsManager;
import tv.belsario.utils.BelsarioError;

/**
 * Takes care of fetching config info from config service
 * and storing them.
 */
public class ConfigManager {

    private static final String LOG_TAG = ConfigManager.class.getSimpleName();

    private static ConfigManager configManager = null;

    // callbacks
    private CopyOnWriteArrayList<ICommandCallback<SDKMode>> configCallbacks = new CopyOnWriteArrayList<ICommandCallback<SDKMode>>();
    private CopyOnWriteArrayList<ICommandCallback<SDKMode>> ipV4Callbacks = new CopyOnWriteArrayList<ICommandCallback<SDKMode>>();

    private boolean isInitialised = false;
    private boolean isInitialising = false;
    private boolean isFetchingIP = false;

    private volatile ConfigMode configMode;
    private volatile SDKMode sdkMode = SDKMode.INACTIVE;

    public boolean mChannelDemo;
    public boolean mConfigDemo;

    private ConfigDB configDB = null;
    private NetworkUtils mNetworkUtils;

    /**
     * Double-checked lazy singleton; the static field is not volatile.
     */
    public static ConfigManager getInstance() {
        if (configManager == null) {
            synchronized (ConfigManager.class) {
                if (configManager == null) {
                    configManager = new ConfigManager();
                }
            }
        }

        return configManager;
    }

    private ConfigManager() {
    }

    /**
     * Lets tests inject NetworkUtils and ConfigDB; other constructors leave both null so they are
     * created on first use.
     */
    @VisibleForTesting
    public ConfigManager(NetworkUtils networkUtils, ConfigDB configDB) {
        mNetworkUtils = networkUtils;
        this.configDB = configDB;
    }

    /**
     * Initializes the config.
     *
     * @param context  - the application context
     * @param appId    - the appid assigned for the application in portal
     * @param callback - callback to receive config objects
     */
    public void init(final Context context, final String appId, final ICommandCallback<SDKMode> callback) {
        init(context, appId, false, false, callback);
    }

    /**
     * A second call after a successful fetch only reports the current sdkMode and does not store
     * the new appId or demo flags.
     */
    public void init(final Context context, final String appId, boolean configDemo, final boolean channelDemo, final ICommandCallback<SDKMode> callback) {
        Logger.d(LOG_TAG, "Initializing Config Manager");

        // Reads flags from the static singleton rather than this, so it only works once
        // getInstance has set that field.
        if (configManager.isInitialised) {
            // if the instance is already initialized,
            // return success
            if (callback != null) {
                callback.onSuccess(sdkMode);
            }
        } else {
            // init utils manager
            UtilsManager.init(context);

            if (configDB == null)
                configDB = new ConfigDB();

            configDB.setAppId(appId);
            configDB.setContext(context);
            mChannelDemo = channelDemo;
            mConfigDemo = configDemo;
            configManager.fetchConfigInfo(callback);
        }
    }

    /**
     * Sets the URL mode on ConfigFetcher first, so the fetch that init starts uses it.
     */
    public void init(final Context context, final String appId, boolean configDemo, final boolean channelDemo, final ICommandCallback<SDKMode> callback, URLMode mode) {
        Logger.d(LOG_TAG, "Initializing Config Manager in URLMOde " + mode);

        ConfigFetcher.urlMode = mode;
        init(context, appId, configDemo, channelDemo, callback);
    }

    /**
     * Initializes the config without fetching config from the config service.
     * Use this only to control the config manually.
     */
    public void initWithoutFetch(final Context context, final String appId, boolean cdemo, final boolean channelDemo) {
        this.initWithoutFetch(context, appId, cdemo, channelDemo,URLMode.PRODUCTION);
    }

    /**
     * Initializes the config without fetching config from the config service.
     * Use this only to control the config manually.
     */
    public void initWithoutFetch(final Context context, final String appId, boolean cdemo, final boolean channelDemo,URLMode mode) {

        Logger.v(LOG_TAG, "Initializing config manager in mode = " + mode.toString());
        ConfigFetcher.urlMode = mode;

        if (!configManager.isInitialised) {
            // init utils manager
            UtilsManager.init(context);

            if (configDB == null)
                configDB = new ConfigDB();

            configDB.setAppId(appId);
            configDB.setContext(context);
            mChannelDemo = channelDemo;
            mConfigDemo = cdemo;
        }
    }

    /**
     * Initializes the config with applet config only.
     * This will not fetch channel config and namespace config
     * This will be helpful if we just have to fetch applet config
     */
    public void initAppletFetch(final Context context, final String appId, final ICommandCallback<AppletConfig> callback) {
        Logger.v(LOG_TAG, "Initializing config manager for applet id = " + appId);

        // init utils manager
        UtilsManager.init(context);

        if (configDB == null)
            configDB = new ConfigDB();

        configDB.setAppId(appId);
        configDB.setContext(context);

        // flush the existing applet config data
        configDB.setAppletConfig(null);

        // just fetch the applet config
        ConfigFetcher.fetchAppletConfig(new ICommandCallback<AppletConfig>() {
            @Override
            public void onSuccess(AppletConfig response) {

                // set the applet config data to db
                configDB.setAppletConfig(response);

                // return in callback too
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }

        });
    }

    /**
     * Removes the singleton reference.
     */
    public static void removeInstance() {
        // Only clears the reference; the next getInstance builds a fresh manager with no ConfigDB
        // and no registered callbacks.
        configManager = null;
    }

    /**
     * Register callback to be notified when config fetch completion -
     * whether success/failure.
     *
     * @param callback - callback to be notified
     */
    public void addConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        // addIfAbsent ignores a callback that is already registered; fetchConfigInfo uses add,
        // which can register the same callback twice.
        configCallbacks.addIfAbsent(callback);
    }

    public void removeConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        configCallbacks.remove(callback);
    }

    public SDKMode getSdkMode() {
        return sdkMode;
    }

    public ConfigMode getConfigMode() {
        return configMode;
    }

    public Context getContext() {
        return configDB.getContext();
    }

    public String getAppID() {
        return getAppIDWithoutVersionSuffix();
    }

    /**
     * Drops everything from the first dot onward, for example "app1.v2.3" becomes "app1".
     */
    private String getAppIDWithoutVersionSuffix() {
        String appIDVersioned = configDB.getAppId();
        String appID = appIDVersioned;

        // Strip out any suffixed version from the app ID.
        try {
            appID = appIDVersioned.replaceAll("\\..*$", "");
        } catch (PatternSyntaxException pse) {
            String errMsg = "Error returning appID without version suffix: " + pse.getLocalizedMessage();
            Logger.e(LOG_TAG, errMsg);
        }

        return appID;
    }

    /**
     * Returns the device ID which is a private identifier that can be used to
     * identify the device to controller devices.
     *
     * @return private device ID string
     */
    public String getDeviceID() {
        return IDUtils.getMyDeviceID();
    }

    /**
     * Returns the device type - associated with this device.
     *
     * @return device type string
     */
    public String getDeviceType() {
        return IDUtils.getMyDeviceType();
    }

    /**
     * Returns true if this is a screen and false if it is a controller.
     *
     * @return boolean
     */
    public boolean isScreen() {
        // Any device type other than "android" counts as a screen.
        String deviceType = IDUtils.getMyDeviceType();
        return !deviceType.equals("android");
    }

    /**
     * Returns the session ID.
     *
     * @return session ID
     */
    public String getSessionID() {
        return IDUtils.getSessionID();
    }

    /**
     * Returns the applet config
     *
     * @return AppletConfig
     */
    public AppletConfig getAppletConfig() {
        return configDB.getAppletConfig();
    }

    /**
     * Return true if connected to LAN.
     */
    public boolean isConnectedToLAN() {
        return IDUtils.isConnectedToLAN();
    }

    public String getInternalIPV4Address() {
        // Falls back to a new NetworkUtils on each call when none was injected.
        NetworkUtils networkUtils = mNetworkUtils != null ? mNetworkUtils : new NetworkUtils();
        return networkUtils.getIPV4Address();
    }

    /**
     * Return the external IPV4 address on which this device can be reached
     */
    public String getExternalIPV4Address() throws ConfigDBException {

        // Throws while a config fetch is in flight, because the stored external address may not be
        // current yet.
        if (isInitialising) {
            throw new ConfigDBException();
        }

        return configDB.getExternalIPV4Address();
    }

    /**
     * Return the channel ID built from the given identifiers with an MD5 hash
     *
     * @param deviceType - device type of current device
     * @param deviceId   - device ID of current device
     * @param sessionId  - session ID of current device
     */
    public String getChannelIDWithMD5Hash(String deviceType, String deviceId, String sessionId) {
        return IDUtils.getChannelIDWithMD5Hash(deviceType, deviceId, sessionId);
    }

    /**
     * Returns true if the SDK is active - i.e., has been properly initalized from the
     * config service and is not initialising.
     */
    public boolean isActiveMode() {
        // Active needs both a non-INACTIVE sdkMode and no fetch in flight; the getters below throw
        // ConfigDBException when this is false.
        if ((sdkMode == SDKMode.INACTIVE) || (isInitialising)) {
            prettyPrint("isActiveMode failed! isInitialising=" + isInitialising);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fetches the channel config information (publish key, subscribe key, encryption key)
     * from the config db.
     *
     * @return ChannelConfig - the object containing channel related identifiers
     */
    public ChannelConfig getChannelConfig() throws ConfigDBException {

        // check for valid values before returning channel keys
        if (!isActiveMode()) {
            Logger.v(LOG_TAG, "getChannelConfig failed");
            throw new ConfigDBException();
        }

        return configDB.getChannelKeys();
    }

    /**
     * Returns a set of device ids belonging to the allowed list.
     *
     * @return the set of allowed device ids
     */
    public Set<String> getAllowedDeviceSet() throws ConfigDBException {
        if (!isActiveMode()) {
            Logger.v(LOG_TAG, "getAllowedDeviceSet failed");
            throw new ConfigDBException();
        }

        return configDB.getAllowedDeviceSet();
    }

    /**
     * Returns the screen device config for the given device model name.
     *
     * @param modelName the device model name
     * @return the matching ScreenDeviceConfig
     */
    public ScreenDeviceConfig getScreenDeviceConfig(String modelName) throws ConfigDBException {
        if (!isActiveMode()) {
            Logger.v(LOG_TAG, "ScreenDeviceConfig failed");
            throw new ConfigDBException();
        }

        return configDB.getScreenDeviceConfig(modelName);
    }

    /**
     * Returns the metrics config that contains the configuration
     * for metrics, like mixpanel
     *
     * @return MetricsConfig
     */
    public MetricsConfig getMetricsConfig() throws ConfigDBException {

        if (!isActiveMode()) {
            Logger.v(LOG_TAG, "GetMetricsConfig failed");
            throw new ConfigDBException();
        }

        Map<String, String> params = configDB.getMetricsParams();
        return new MetricsConfig(params);
    }

    /**
     * Fetches the system configuration from the config db.
     *
     * @return SystemConfig object
     */
    public SystemConfig getSystemConfig() throws ConfigDBException {
        if (!isActiveMode()) {
            Logger.v(LOG_TAG, "GetSystemConfig failed");
            throw new ConfigDBException();
        }

        return configDB.getSystemConfig();
    }

    /**
     * Fetches the UI configuration from the config db.
     */
    public UIConfig getUIConfig() throws ConfigDBException {
        if (!isActiveMode()) {
            Logger.v(LOG_TAG, "GetUIConfig failed");
            throw new ConfigDBException();
        }

        return configDB.getUIConfig();
    }

    /**
     * Returns true if the app is in test/sandbox mode
     *
     * @return boolean
     */
    public boolean isInTestMode() {
        // The internal IP is read before the null checks, so it is fetched even when no test IPs
        // are stored.
        String internalIP = this.getInternalIPV4Address();

        if (configDB == null || configDB.getTestIPs() == null) {
            // config db is not populated with a list of test IPs
            return false;
        }

        if (configDB.getTestIPs().contains(internalIP)) {
            // app is in test/sandbox mode
            return true;
        }

        // Default case
        return false;
    }

    /**
     * Fetches the Syncchannel configuration from the config db.
     */
    @Nullable
    public SyncChannelConfig getSyncChannelConfig() {
        // Unlike the other getters, this skips the active-mode check and returns null when there
        // is no config DB.
        if (this.configDB != null) {
            return this.configDB.getSyncChannelConfig();
        }
        return null;
    }

    /**
     * Fetches the config information from the config service
     * and populates the in-memory config db for use by all
     * the other modules in the SDK.
     *
     * @param commandCallback callback for command request
     */
    public void fetchConfigInfo(ICommandCallback<SDKMode> commandCallback) {
        Logger.v(LOG_TAG, "In fetchConfigInfo");

        // Callers that arrive during a fetch only add their callback; exactly one fetch runs, and
        // every queued callback is notified once it finishes.
        synchronized (ConfigManager.class) {
            // Check to see if there are more callers wanting the callback
            if (commandCallback != null) {
                configCallbacks.add(commandCallback);
            }

            if (isInitialising) {
                return;
            }
            isInitialising = true;

            // In config-demo mode the fetch is synchronous and success is reported at once,
            // without setting configMode here.
            if (mConfigDemo) {
                Logger.v(LOG_TAG, "Sending cdemo config");
                ConfigFetcher.fetch();
                sdkMode = SDKMode.ACTIVE;
                onConfigFetchSuccess();
            } else {
                ConfigFetcher.fetch(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        configMode = ConfigMode.CONFIG_SERVICE_MODE;
                        sdkMode = SDKMode.ACTIVE;

                        prettyPrint("Finished fetching config data from config service");
                        onConfigFetchSuccess();

                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        // switch to inactive mode
                        isInitialised = false;
                        isInitialising = false;

                        configMode = ConfigMode.NO_CONFIG_MODE;
                        sdkMode = SDKMode.INACTIVE;

                        // notify callback to continue activity flow
                        // also let caller decide whether to proceed further
                        for (ICommandCallback<SDKMode> callback : configCallbacks) {
                            callback.onFailure(error);
                        }
                        configCallbacks.clear();

                        prettyPrint("Failed fetching config data from config service");
                    }
                });
            }
        }
    }

    /**
     * Sets the flags before notifying, so callbacks see the manager as initialised and active.
     */
    private void onConfigFetchSuccess() {
        Logger.v(LOG_TAG, "In onConfigFetchSuccess");
        isInitialised = true;
        isInitialising = false;

        for (ICommandCallback<SDKMode> callback : configCallbacks) {
            callback.onSuccess(sdkMode);
        }
        configCallbacks.clear();
    }

    /**
     * Fetches the external IPV4 address and notifies the given callback
     */
    public void fetchExternalIPV4Address(ICommandCallback<SDKMode> commandCallback) {

        // Only one external IP request runs at a time; callers that arrive during it are queued
        // and notified together.
        synchronized (ConfigManager.class) {

            if (isFetchingIP) {
                if (commandCallback != null) {
                    ipV4Callbacks.add(commandCallback);
                }
                return;
            }
            isFetchingIP = true;

            if (commandCallback != null) {
                ipV4Callbacks.add(commandCallback);
            }

            ConfigFetcher.fetchExternalIPV4Address(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {
                    isFetchingIP = false;

                    for (ICommandCallback<SDKMode> callback : ipV4Callbacks) {
                        callback.onSuccess(sdkMode);
                    }
                    ipV4Callbacks.clear();
                }

                @Override
                public void onFailure(BelsarioError error) {
                    isFetchingIP = false;

                    for (ICommandCallback<SDKMode> callback : ipV4Callbacks) {
                        callback.onFailure(error);
                    }
                    ipV4Callbacks.clear();
                }
            });
        }
    }

    private void prettyPrint(String status) {
        Logger.d(LOG_TAG, "----------------------------------------------------");
        Logger.d(LOG_TAG, status);
        Logger.d(LOG_TAG, "Config API Mode : " + configMode);
        Logger.d(LOG_TAG, "SDK Mode : " + sdkMode);
        // Logs a new ConfigDB, not the instance held in configDB.
        Logger.d(LOG_TAG, "Config DB : " + new ConfigDB());
        Logger.d(LOG_TAG, "----------------------------------------------------");
    }
}
