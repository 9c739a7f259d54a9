/*
 * Declares what each UI config source must answer: feature switches for the cast icon, smart play,
 * the mini player and the device-selection prompts, plus card layouts, texts and the sync options.
 * Layouts, texts and the Chromecast sync type are marked NonNull, so callers can use them without
 * null checks.
 */
package tv.belsario.ui.config.source;

import android.support.annotation.NonNull;

import tv.belsario.api.LayoutsConfig;

/**
 * One source of the SDK's UI settings; sources are chained, each overriding what it knows.
 */
public interface UiConfigSource {

    boolean isCastIconEnabled();

    boolean isSmartPlayEnabled();

    int getSmartPlayCardFrequency();

    boolean shouldPersistSmartPlayAcrossSessions();

    boolean shouldRepeatSmartPlayUntilUserSelectsDevice();

    boolean shouldInvokePlayOnLocalDevice();

    boolean shouldShowDeviceSelectionOnDeepLink();

    boolean shouldPlayOnPhoneOnDisconnect();

    boolean shouldEnableMiniPlayer();

    boolean shouldEnableMiniDeviceSelection();

    boolean shouldShowSwitchVideoCard();

    boolean shouldShowDeviceSelectionOnSmartNotification();

    boolean shouldShowFirstTimeUserHelp();

    @NonNull
    LayoutsConfig.CardLayout getCastIconCardLayout();

    @NonNull
    String getCastIconText();

    @NonNull
    LayoutsConfig.CardLayout getSmartPlayCardLayout();

    @NonNull
    String getSmartPlayCardText();

    @NonNull
    String getSmartPlayCardSubText();

    boolean shouldShowProgressBarAtTop();

    boolean shouldSyncReconnect();

    @NonNull
    LayoutsConfig.ChromecastSyncType getChromecastSyncType();
}
