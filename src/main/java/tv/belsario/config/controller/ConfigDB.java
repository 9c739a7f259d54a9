/*
 * Holds the fetched config in static fields, so any ConfigDB instance sees what any other has set,
 * and the getters and setters are thin accessors over that shared state. Most entries are replaced
 * whole by a setter, while allowed screen devices build up one at a time. Fields are volatile and
 * the default maps concurrent, but no step here groups several setters into one atomic update.
 */
package tv.belsario.config.controller;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.ChannelConfig;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.config.api.SystemConfig;
import tv.belsario.config.api.applet.AppletConfig;
import tv.belsario.config.api.ui.UIConfig;

/**
 * The in-memory config store. Every instance reads and writes the same store, so a parser's new
 * ConfigDB fills what ConfigManager reads.
 */
public class ConfigDB {

    /**
     * Static, not per instance: a setter called through one ConfigDB changes what every other
     * instance returns.
     */
    private static volatile String appId;
    private static volatile Context context;
    private static volatile AppletConfig appletConfig;
    private static volatile String externalIPV4Address;
    private static volatile String kind;
    private static volatile String updated;
    /**
     * Keyed by device type; final, so in this class entries are only added or replaced and the map
     * is never swapped.
     */
    private static final Map<String, ScreenDeviceConfig> allowedScreenDevices = new ConcurrentHashMap<>();
    /**
     * Both start as empty concurrent maps; setFeatures and setMetricsParams replace the reference
     * with whatever map they are given.
     */
    private static volatile Map<String, String> features = new ConcurrentHashMap<>();
    private static volatile Map<String, String> metricsParams = new ConcurrentHashMap<>();
    private static volatile ChannelConfig channelKeys;
    private static volatile SystemConfig systemConfig;
    private static volatile UIConfig uiConfig;
    private static volatile List<String> testIPs;
    private static volatile SyncChannelConfig syncChannelConfig;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public AppletConfig getAppletConfig() {
        return appletConfig;
    }

    public void setAppletConfig(AppletConfig config) {
        appletConfig = config;
    }

    public String getExternalIPV4Address() {
        return externalIPV4Address;
    }

    public void setExternalIPV4Address(String address) {
        externalIPV4Address = address;
    }

    public void setKind(String k) {
        kind = k;
    }

    public void setUpdated(String u) {
        updated = u;
    }

    /** Adds (or replaces) the config of one allowed TV type. */
    public void addAllowedScreenDevices(ScreenDeviceConfig device) {
        // A null device, or one without a type, is skipped silently; a second config with the same
        // type overwrites the first.
        if (device != null && device.mDeviceType != null) {
            allowedScreenDevices.put(device.mDeviceType, device);
        }
    }

    /** The allowed TV types. */
    public Set<String> getAllowedDeviceSet() {
        // A read-only live view of the keys: devices added later show up in it, and callers cannot
        // remove anything through it.
        return Collections.unmodifiableSet(allowedScreenDevices.keySet());
    }

    /** The config of the allowed TV type named, or null. */
    public ScreenDeviceConfig getScreenDeviceConfig(String modelName) {
        // A null name gives null at once, because ConcurrentHashMap.get throws on a null key.
        return modelName != null ? allowedScreenDevices.get(modelName) : null;
    }

    public Map<String, String> getFeatures() {
        return features;
    }

    public void setFeatures(Map<String, String> f) {
        features = f;
    }

    public Map<String, String> getMetricsParams() {
        return metricsParams;
    }

    public void setMetricsParams(Map<String, String> params) {
        metricsParams = params;
    }

    public ChannelConfig getChannelKeys() {
        return channelKeys;
    }

    public void setChannelKeys(ChannelConfig keys) {
        channelKeys = keys;
    }

    public SystemConfig getSystemConfig() {
        return systemConfig;
    }

    public void setSystemConfig(SystemConfig config) {
        systemConfig = config;
    }

    public UIConfig getUIConfig() {
        return uiConfig;
    }

    public void setUIConfig(UIConfig config) {
        uiConfig = config;
    }

    public List<String> getTestIPs() {
        return testIPs;
    }

    public void setTestIPs(List<String> ips) {
        testIPs = ips;
    }

    public SyncChannelConfig getSyncChannelConfig() {
        return syncChannelConfig;
    }

    public void setSyncChannelConfig(SyncChannelConfig config) {
        syncChannelConfig = config;
    }

    /** The config-demo mode's config: demo channel keys and no metrics destinations. */
    public void loadTestConfig() {
        // Each call puts new empty maps in place, so a map that a caller got earlier from
        // getFeatures or getMetricsParams keeps its old entries.
        setChannelKeys(new ChannelConfig("demo", "demo", "demo"));
        setMetricsParams(new ConcurrentHashMap<String, String>());
        setFeatures(new ConcurrentHashMap<String, String>());
    }

    @Override
    public String toString() {
        // Lists appId, kind, updated, the external IP, the allowed device types, channel keys,
        // metrics and system config; features, UI config, test IPs and the sync channel config are
        // left out.
        return "ConfigDB{appId=" + appId + ", kind=" + kind + ", updated=" + updated
                + ", externalIP=" + externalIPV4Address + ", allowedDevices=" + allowedScreenDevices.keySet()
                + ", channelKeys=" + channelKeys + ", metrics=" + metricsParams + ", systemConfig=" + systemConfig + "}";
    }
}
