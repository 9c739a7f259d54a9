/*
 * Supplies UI properties from the cloud UIConfig held by ConfigManager, sitting just below the
 * text-enriching head of the chain. Every getter first computes the next source's value as its
 * fallback. It then fetches the UI config afresh on each call, with nothing cached. When the fetch
 * fails with ConfigDBException the fallback is returned. Otherwise the nested flow or card setting
 * is read with the fallback passed to getValueOrDefault. Card layouts are parsed from a type
 * string and keep the fallback on a parse failure. The Chromecast sync type comes from the
 * Chromecast screen device config rather than from UIConfig. shouldSyncReconnect is not overridden
 * and passes straight through.
 */
package tv.belsario.ui.config.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

/**
 * A source of the UI config provided by the Cloud.
 */
public final class CloudUiConfigSource extends DelegatingUiConfigSource {

    private static final String TAG = "CloudUiConfigSource";

    /**
     * Queried on every property read, so changes in the stored config show up on the next call.
     */
    @NonNull
    private final ConfigManager configManager;

    public CloudUiConfigSource(@Nullable UiConfigSource next,
                                @NonNull ConfigManager configManager) {
        super(next);
        this.configManager = configManager;
    }

    /**
     * Fetch the UI config from the config source.
     */
    @Nullable
    private UIConfig fetchUiConfig() {
        // Only ConfigDBException is absorbed here, yielding null. Any other exception thrown by
        // getUIConfig propagates to the property getter.
        UIConfig uiConfig = null;
        try {
            uiConfig = configManager.getUIConfig();
        } catch (ConfigDBException cDbE) {
            Logger.w(TAG, "UI Config not ready");
        }
        return uiConfig;
    }

    @Override
    public boolean isCastIconEnabled() {
        // The chained value is computed before the fetch, so the next source is consulted even
        // when the cloud value will be used.
        boolean defaultCastIconEnabled = super.isCastIconEnabled();
        UIConfig config = fetchUiConfig();
        // A present config always reaches getValueOrDefault, with the chained value supplied as
        // the default. The null branch covers only a failed fetch.
        return config != null
                ? config.getUIFlowConfig().getCastIconFlowConfig().enable()
                    .getValueOrDefault(defaultCastIconEnabled)
                : defaultCastIconEnabled;
    }

    @Override
    public boolean isSmartPlayEnabled() {
        boolean defaultSmartPlayEnabled = super.isSmartPlayEnabled();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getSmartPlayFlowConfig().enable()
                    .getValueOrDefault(defaultSmartPlayEnabled)
                : defaultSmartPlayEnabled;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // For an int property, the chain fallback is the LayoutsConfigSource value in the normal
        // chain.
        int defaultFrequency = super.getSmartPlayCardFrequency();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getSmartPlayFlowConfig().getSmartPlayCardFrequency()
                    .getValueOrDefault(defaultFrequency)
                : defaultFrequency;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        boolean defaultPersistAcross = super.shouldPersistSmartPlayAcrossSessions();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getSmartPlayFlowConfig().persistSmartPlayCountAcrossSessions()
                    .getValueOrDefault(defaultPersistAcross)
                : defaultPersistAcross;
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        boolean defaultRepeatUntilSelect = super.shouldRepeatSmartPlayUntilUserSelectsDevice();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getSmartPlayFlowConfig().repeatUntilUserSelectsDevice()
                    .getValueOrDefault(defaultRepeatUntilSelect)
                : defaultRepeatUntilSelect;
    }

    @Override
    public boolean shouldInvokePlayOnLocalDevice() {
        boolean defaultInvokePlayOnLocal = super.shouldInvokePlayOnLocalDevice();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getSmartPlayFlowConfig().invokePlayOnLocalDevice()
                    .getValueOrDefault(defaultInvokePlayOnLocal)
                : defaultInvokePlayOnLocal;
    }

    @Override
    public boolean shouldShowDeviceSelectionOnDeepLink() {
        boolean defaultShowOnDeepLink = super.shouldShowDeviceSelectionOnDeepLink();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getDeepLinkFlowConfig().showDeviceSelection()
                    .getValueOrDefault(defaultShowOnDeepLink)
                : defaultShowOnDeepLink;
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        boolean defaultPlayOnPhone = super.shouldPlayOnPhoneOnDisconnect();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getDisconnectFlowConfig().playOnPhone()
                    .getValueOrDefault(defaultPlayOnPhone)
                : defaultPlayOnPhone;
    }

    @Override
    public boolean shouldEnableMiniPlayer() {
        boolean defaultEnableMiniPlayer = super.shouldEnableMiniPlayer();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getMiniCastControllerFlowConfig().enableMiniPlayer()
                    .getValueOrDefault(defaultEnableMiniPlayer)
                : defaultEnableMiniPlayer;
    }

    @Override
    public boolean shouldEnableMiniDeviceSelection() {
        boolean defaultEnableMiniDeviceSelection = super.shouldEnableMiniDeviceSelection();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getMiniCastControllerFlowConfig().enableMiniDeviceSelection()
                    .getValueOrDefault(defaultEnableMiniDeviceSelection)
                : defaultEnableMiniDeviceSelection;
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        boolean defaultShowSwitchVideo = super.shouldShowSwitchVideoCard();
        UIConfig config = fetchUiConfig();
        // The switch video card setting is read from the switch video flow's showOnSmartPlay
        // field.
        return config != null
                ? config.getUIFlowConfig().getSwitchVideoFlowConfig().showOnSmartPlay()
                    .getValueOrDefault(defaultShowSwitchVideo)
                : defaultShowSwitchVideo;
    }

    @Override
    public boolean shouldShowDeviceSelectionOnSmartNotification() {
        boolean defaultShowDeviceSelection = super.shouldShowDeviceSelectionOnSmartNotification();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUIFlowConfig().getSmartNotificationFlowConfig().showDeviceSelection()
                    .getValueOrDefault(defaultShowDeviceSelection)
                : defaultShowDeviceSelection;
    }

    @Override
    public boolean shouldShowFirstTimeUserHelp() {
        boolean defaultShowHelp = super.shouldShowFirstTimeUserHelp();
        UIConfig config = fetchUiConfig();
        // First-time help is read from the help flow's showFirstTimeOnCastIcon field.
        return config != null
                ? config.getUIFlowConfig().getHelpFlowConfig().showFirstTimeOnCastIcon()
                    .getValueOrDefault(defaultShowHelp)
                : defaultShowHelp;
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCastIconCardLayout() {
        // The layout starts as the chained value and is replaced only when the cloud gives a
        // non-null type string that ofType accepts.
        LayoutsConfig.CardLayout layout = super.getCastIconCardLayout();
        UIConfig config = fetchUiConfig();
        if (config != null) {
            String layoutType = config.getUICardConfig().getCastIconCardConfig().getLayoutType().getValue();
            // getValue may return null here, and only a non-null string is parsed. Unlike the
            // boolean getters, this path does not use getValueOrDefault.
            if (layoutType != null) {
                try {
                    layout = LayoutsConfig.CardLayout.ofType(layoutType);
                } catch (IllegalArgumentException e) {
                    // A type string that ofType rejects is logged as a warning, and the chained
                    // layout is kept.
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }
        return layout;
    }

    @Override
    @NonNull
    public String getCastIconText() {
        String defaultText = super.getCastIconText();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUICardConfig().getCastIconCardConfig().getTextLine()
                    .getValueOrDefault(defaultText)
                : defaultText;
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        // This works like the cast icon layout, but reads the smart play card config. In the
        // normal chain the fallback is DefaultUiConfigSource's OVERLAY.
        LayoutsConfig.CardLayout layout = super.getSmartPlayCardLayout();
        UIConfig config = fetchUiConfig();
        if (config != null) {
            String layoutType = config.getUICardConfig().getSmartPlayCardConfig().getLayoutType().getValue();
            if (layoutType != null) {
                try {
                    layout = LayoutsConfig.CardLayout.ofType(layoutType);
                } catch (IllegalArgumentException e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
        }
        return layout;
    }

    @Override
    @NonNull
    public String getSmartPlayCardText() {
        String defaultText = super.getSmartPlayCardText();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUICardConfig().getSmartPlayCardConfig().getTextLine()
                    .getValueOrDefault(defaultText)
                : defaultText;
    }

    @Override
    @NonNull
    public String getSmartPlayCardSubText() {
        String defaultSubText = super.getSmartPlayCardSubText();
        UIConfig config = fetchUiConfig();
        return config != null
                ? config.getUICardConfig().getSmartPlayCardConfig().getSubTextLine()
                    .getValueOrDefault(defaultSubText)
                : defaultSubText;
    }

    @Override
    public boolean shouldShowProgressBarAtTop() {
        boolean defaultShowAtTop = super.shouldShowProgressBarAtTop();
        UIConfig config = fetchUiConfig();
        // The progress bar position is read from the mini cast controller card config, not the
        // flow config.
        return config != null
                ? config.getUICardConfig().getMiniCastControllerCardConfig().showProgressBarAtTop()
                    .getValueOrDefault(defaultShowAtTop)
                : defaultShowAtTop;
    }

    @Override
    @NonNull
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Unlike the other getters, this one uses the screen device config for the Chromecast
        // device type. It does not call fetchUiConfig.
        LayoutsConfig.ChromecastSyncType syncType = super.getChromecastSyncType();
        ScreenDeviceConfig screenDeviceConfig = null;
        try {
            // Any exception from the lookup is caught and logged as an error, leaving the config
            // null so the chained sync type is kept.
            screenDeviceConfig = configManager.getScreenDeviceConfig(DeviceType.CHROMECAST.typeName);
        } catch (Exception exception) {
            Logger.e(TAG, "Screen Device Config unavailable");
        }
        // hasSyncMethod gates the parse, so an unset sync method never reaches ofType.
        if (screenDeviceConfig != null && screenDeviceConfig.hasSyncMethod()) {
            try {
                // An unrecognised sync method string throws IllegalArgumentException, which is
                // logged, and the chained value is kept.
                syncType = LayoutsConfig.ChromecastSyncType.ofType(screenDeviceConfig.getSyncMethod());
            } catch(IllegalArgumentException iae) {
                Logger.e(TAG, "getChromecastSyncType(): " + iae);
            }
        }
        return syncType;
    }
}
