/*
 * Answers eleven properties directly from the LayoutsConfig and never delegates them. The
 * remaining ten properties, namely the enabled flags, the mini player settings, card layouts,
 * texts and progress bar position, pass through to the next source. Because the overridden getters
 * never call super, DefaultUiConfigSource's values for those eleven properties are not reached
 * through this link.
 */
package tv.belsario.ui.config.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * A source of the UI config provided by {@link LayoutsConfig}.
 */
public final class LayoutsConfigSource extends DelegatingUiConfigSource {

    @NonNull
    private final LayoutsConfig layoutsConfig;

    public LayoutsConfigSource(@Nullable UiConfigSource next,
                               @NonNull LayoutsConfig layoutsConfig) {
        super(next);
        this.layoutsConfig = layoutsConfig;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // The value is returned exactly as the layouts config holds it, with no range check or
        // fallback.
        return layoutsConfig.getSmartPlayCardFrequency();
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return layoutsConfig.shouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return layoutsConfig.shouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean shouldInvokePlayOnLocalDevice() {
        // This maps to the layouts config's shouldSmartPlayInvokePlayOnLocalDevice.
        return layoutsConfig.shouldSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean shouldShowDeviceSelectionOnDeepLink() {
        return layoutsConfig.shouldShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return layoutsConfig.shouldPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return layoutsConfig.shouldShowSwitchVideoCard();
    }

    @Override
    public boolean shouldShowDeviceSelectionOnSmartNotification() {
        return layoutsConfig.shouldShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean shouldShowFirstTimeUserHelp() {
        return layoutsConfig.shouldShowFirstTimeUserHelp();
    }

    @Override
    public boolean shouldSyncReconnect() {
        return layoutsConfig.shouldSyncReconnect();
    }

    @Override
    @NonNull
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // This replaces DefaultUiConfigSource's HYBRID in the normal chain, and
        // CloudUiConfigSource may override it in turn.
        return layoutsConfig.getChromecastSyncType();
    }
}
