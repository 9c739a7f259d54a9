/*
 * Overrides the smart play, deep link, disconnect, switch video, smart notification, help and
 * sync-reconnect properties from flat fields of the cloud UIConfig. Each getter computes the next
 * source's value first and fetches the config afresh. It uses the cloud field only when the config
 * is available and the matching has-check reports the field as present. In the chain it sits above
 * LayoutsConfigSource and below CloudUiConfigSource, so nested cloud settings override these flat
 * ones.
 */
package tv.belsario.ui.config.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

/**
 * A source of the UI config provided by the Cloud through the legacy UI config fields.
 */
public final class LegacyCloudUiConfigSource extends DelegatingUiConfigSource {

    private static final String TAG = "LegacyCloudUiConfigSource";

    @NonNull
    private final ConfigManager configManager;

    public LegacyCloudUiConfigSource(@Nullable UiConfigSource next,
                                     @NonNull ConfigManager configManager) {
        super(next);
        this.configManager = configManager;
    }

    /**
     * Returns null when ConfigManager throws ConfigDBException. Other exceptions propagate to the
     * getter.
     */
    @Nullable
    private UIConfig fetchUiConfig() {
        UIConfig uiConfig = null;
        try {
            uiConfig = configManager.getUIConfig();
        } catch (ConfigDBException cDbE) {
            Logger.w(TAG, "UI Config not ready");
        }
        return uiConfig;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // For example, if the config is available but hasSmartPlayCardFrequency is false, the
        // LayoutsConfigSource frequency is returned.
        int defaultFrequency = super.getSmartPlayCardFrequency();
        UIConfig config = fetchUiConfig();
        // The has-check separates an unset field from one explicitly set to 0 or false, so a cloud
        // value of 0 still overrides.
        return config != null && config.hasSmartPlayCardFrequency()
                ? config.getSmartPlayCardFrequency()
                : defaultFrequency;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        boolean defaultPersist = super.shouldPersistSmartPlayAcrossSessions();
        UIConfig config = fetchUiConfig();
        return config != null && config.hasShouldPersistSmartPlayAcrossSessions()
                ? config.shouldPersistSmartPlayAcrossSessions()
                : defaultPersist;
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        boolean defaultRepeat = super.shouldRepeatSmartPlayUntilUserSelectsDevice();
        UIConfig config = fetchUiConfig();
        return config != null && config.hasShouldRepeatSmartPlayUntilUserSelectsDevice()
                ? config.shouldRepeatSmartPlayUntilUserSelectsDevice()
                : defaultRepeat;
    }

    @Override
    public boolean shouldInvokePlayOnLocalDevice() {
        boolean defaultInvoke = super.shouldInvokePlayOnLocalDevice();
        UIConfig config = fetchUiConfig();
        return config != null && config.hasShouldSmartPlayInvokePlayOnLocalDevice()
                ? config.shouldSmartPlayInvokePlayOnLocalDevice()
                : defaultInvoke;
    }

    @Override
    public boolean shouldShowDeviceSelectionOnDeepLink() {
        boolean defaultShow = super.shouldShowDeviceSelectionOnDeepLink();
        UIConfig config = fetchUiConfig();
        return config != null && config.hasShouldShowDeviceSelectionCardOnDeepLink()
                ? config.shouldShowDeviceSelectionCardOnDeepLink()
                : defaultShow;
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        boolean defaultPlayOnPhone = super.shouldPlayOnPhoneOnDisconnect();
        UIConfig config = fetchUiConfig();
        return config != null && config.hasShouldPlayOnPhoneOnDisconnect()
                ? config.shouldPlayOnPhoneOnDisconnect()
                : defaultPlayOnPhone;
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        boolean defaultShowSwitchVideo = super.shouldShowSwitchVideoCard();
        UIConfig config = fetchUiConfig();
        return config != null && config.hasShouldShowSwitchVideoCard()
                ? config.shouldShowSwitchVideoCard()
                : defaultShowSwitchVideo;
    }

    @Override
    public boolean shouldShowDeviceSelectionOnSmartNotification() {
        boolean defaultShowDeviceSelection = super.shouldShowDeviceSelectionOnSmartNotification();
        UIConfig config = fetchUiConfig();
        return config != null && config.hasShouldShowDeviceSelectionCardOnSmartNotification()
                ? config.shouldShowDeviceSelectionCardOnSmartNotification()
                : defaultShowDeviceSelection;
    }

    @Override
    public boolean shouldShowFirstTimeUserHelp() {
        boolean defaultShowHelp = super.shouldShowFirstTimeUserHelp();
        UIConfig config = fetchUiConfig();
        // The presence check is hasShouldShowFirstTimeUserHelp, while the value comes from
        // shouldShowFirstTimeUserHelpCard.
        return config != null && config.hasShouldShowFirstTimeUserHelp()
                ? config.shouldShowFirstTimeUserHelpCard()
                : defaultShowHelp;
    }

    @Override
    public boolean shouldSyncReconnect() {
        // This is the highest layer that overrides sync-reconnect, because CloudUiConfigSource
        // leaves it to the chain.
        boolean defaultSyncReconnect = super.shouldSyncReconnect();
        UIConfig config = fetchUiConfig();
        return config != null && config.hasShouldSyncReconnect()
                ? config.shouldSyncReconnect()
                : defaultSyncReconnect;
    }
}
