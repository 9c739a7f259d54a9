/*
 * Extends the base controller for screens reached over a sync channel by working out which app a
 * screen targets and building that channel's configuration. getChannelConfig takes the screen
 * type's sync channel config from the ConfigManager singleton, falls back to a default config when
 * that is missing or invalid, and enriches it with device data for the app id. connectFromSync2
 * connects the channel with a given config and a label derived from the app id. connect2 fails by
 * default, and reconnect only calls connect2, so overriding connect2 also changes reconnect.
 */
package tv.belsario.device.control;

import android.support.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.devices.model.Device;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public abstract class SyncDeviceController extends DeviceController
{
    /**
     * getClass() names the concrete subclass, so log lines carry that subclass's name.
     */
    private final String mTag = getClass().getSimpleName();
    /**
     * Read by getAppId; getScreenChannelConfig and buildEnrichmentData call
     * ConfigManager.getInstance() instead.
     */
    protected final ConfigManager configManager;

    private SyncChannelConfig enrichChannelConfig(SyncChannelConfig channelConfig, final String appId) {

        // The data is built inside the provider's getData, so it reflects the device and external
        // IP whenever the factory asks for it.
        SyncChannelConfig enrichedConfig = new SyncChannelConfigFactory().getEnrichedSyncChannelConfig(channelConfig,
                new SyncChannelConfigFactory.ChannelConfigDataProvider() {
                    @NonNull
                    @Override
                    public HashMap<String, String> getData() {
                        return buildEnrichmentData(appId);
                    }
                });

        return enrichedConfig;
    }

    private SyncChannelConfig getScreenChannelConfig() {

        SyncChannelConfig screenChannelConfig = null;
        // Any exception, including a NullPointerException when the type has no screen config, is
        // logged and leaves the result null, which getChannelConfig replaces with the default.
        try {
            ScreenDeviceConfig screenDeviceConfig =
                    ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().typeName);
            screenChannelConfig = screenDeviceConfig.getSyncChannelConfig();

        } catch (Exception e) {
            Logger.e(mTag, "Failed to enrich the channel id" + e.getMessage());
        }

        return screenChannelConfig;
    }

    protected SyncChannelConfig createDefaultChannelConfig() {

        // The spec names ext_ip and int_ip, the same keys that buildEnrichmentData fills.
        return SyncChannelConfigFactory.createPubnubChannelConfig("ext_ip:int_ip");
    }

    protected HashMap<String, String> buildEnrichmentData(String appID) {
        HashMap<String, String> data = new HashMap<String, String>();
        // Entries are put one by one, so an exception part-way keeps those already added; for
        // example, if getExternalIPV4Address throws, every key except ext_ip is present.
        try {

            data.put("int_ip", device.ipAddress);
            data.put("serial_number", device.serialNumber);
            data.put("friendly_name", device.name);
            data.put("device_id", device.deviceId);
            data.put("app_id", appID);
            data.put("device_type", device.getDeviceType().toString());
            data.put("ext_ip", ConfigManager.getInstance().getExternalIPV4Address());

        } catch (Exception e) {
            Logger.e(mTag, "Failed to provide enrichment data, " + e.getMessage());
        }
        return data;
    }

    public SyncDeviceController(Device device)
    {
        super(device);
        // The singleton is used when no ConfigManager is passed; the second constructor lets
        // callers supply their own.
        configManager = ConfigManager.getInstance();
    }

    public SyncDeviceController(Device device, ConfigManager configManager)
    {
        super(device);
        this.configManager = configManager;
    }

    public void unlaunchApp(String appId) {

        Logger.v(mTag, "unLaunchApp()");
    }

    public boolean launchAppWithData(HashMap<String, String> data, boolean pairedWithMobileDevice, LaunchHandler.LaunchCallback launchCallback)
    {
        Logger.v(mTag, "launchApp()");

        boolean shouldConnectToChannel;
        // The result equals pairedWithMobileDevice; onLaunched fires only when it is true, and a
        // false call gets no callback at all.
        shouldConnectToChannel = pairedWithMobileDevice;

        if (shouldConnectToChannel)
        {
        launchCallback.onLaunched();
        }
        return shouldConnectToChannel;
    }

    public void connectFromSync2(SyncChannelConfig syncChannelConfig, boolean isSyncRetryable, IChannelProvider.IChannelStatusCallback completionCallback) {
        Logger.v(mTag, "connectFromSync() " + syncChannelConfig);
        // The label is computed on each call from getChannelLabel, which looks up the app id from
        // config again.
        this.channel.connect(syncChannelConfig, getChannelLabel(), isSyncRetryable, completionCallback);
    }

    public void disconnectFromSync2() {
        Logger.v(mTag, "disconnectFromSync()");

        this.channel.disconnect();
    }

    @Override
    public void connect2(ICommandCallback<Boolean> completionCallback)
    {
        completionCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED"));
    }

    @Override
    public void reconnect(ICommandCallback<Boolean> completionCallback)
    {
        // Reconnecting is a fresh connect2; with the default connect2 it fails with
        // ABSTRACT_METHOD_NOT_IMPLEMENTED.
        connect2(completionCallback);
    }

    public SyncChannelConfig getSyncChannelConfig2() {

        // Uses the app id chosen by getAppId; callers with a different app id can call
        // getChannelConfig directly.
        return getChannelConfig(getAppId());
    }

    public SyncChannelConfig getChannelConfig(String appId) {
        SyncChannelConfig channelConfig = getScreenChannelConfig();

        // A screen config that is null or reports itself invalid is replaced by the default PubNub
        // config before enrichment.
        if (channelConfig == null || !channelConfig.isValid()) {
            channelConfig = createDefaultChannelConfig();
        }

        //
        // Enrich with needed data
        //
        return enrichChannelConfig(channelConfig, appId);
    }

    public String getAppId() {
        String targetAppId = "";
        try {
            ScreenDeviceConfig screenDevice =
                    configManager.getScreenDeviceConfig(device.getDeviceType().typeName);
            // The screen's own target app id wins when non-null and non-empty; an empty string
            // falls through to the global configManager.getAppID().
            if (screenDevice != null && screenDevice.mTargetAppId != null && !screenDevice.mTargetAppId.isEmpty()) {
                targetAppId = screenDevice.mTargetAppId;
            } else {
                targetAppId = configManager.getAppID();
            }
        } catch (Exception ex) {
            // On any exception the result stays the empty string set above.
            Logger.e(mTag, "Error getting AppId: " + ex.getLocalizedMessage());
        }

        return targetAppId;
    }

    public String getChannelLabel() {

        String targetAppId = getAppId();
        // Putting the constant first keeps a null app id from throwing; that one id gets the VGA
        // label and any other the APP label, both with the device name.
        if ("vzb0000000".equals(targetAppId)) {
            return  String.format("VGA Channel [%s]", device.name);
        }

        return String.format("APP Channel [%s]", device.name);
    }
}
