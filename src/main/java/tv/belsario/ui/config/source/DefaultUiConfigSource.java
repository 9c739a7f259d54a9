/*
 * Terminal source of the chain, returning a fixed value for every UiConfigSource property. It
 * overrides all of the base class getters and is built with no next source. As a result, its
 * inherited forwarding is never used and no lookup goes past it.
 */
package tv.belsario.ui.config.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * The terminal source providing the default UI config.
 */
public final class DefaultUiConfigSource extends DelegatingUiConfigSource {

    /**
     * The only public way to build it, so this source always ends a chain.
     */
    public DefaultUiConfigSource() {
        this(null);
    }

    private DefaultUiConfigSource(@Nullable UiConfigSource next) {
        super(next);
    }

    @Override
    public boolean isCastIconEnabled() {
        return true;
    }

    @Override
    public boolean isSmartPlayEnabled() {
        return false;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // A frequency of 0 is the default when no higher source sets one.
        return 0;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return true;
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return false;
    }

    @Override
    public boolean shouldInvokePlayOnLocalDevice() {
        return false;
    }

    @Override
    public boolean shouldShowDeviceSelectionOnDeepLink() {
        return true;
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return true;
    }

    @Override
    public boolean shouldEnableMiniPlayer() {
        return true;
    }

    @Override
    public boolean shouldEnableMiniDeviceSelection() {
        return true;
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return false;
    }

    @Override
    public boolean shouldShowDeviceSelectionOnSmartNotification() {
        return false;
    }

    @Override
    public boolean shouldShowFirstTimeUserHelp() {
        return false;
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCastIconCardLayout() {
        // In the normal chain, the cast icon layout, the texts, and the enabled, mini player and
        // mini device selection flags fall back here. LayoutsConfigSource does not answer them.
        return LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @Override
    @NonNull
    public String getCastIconText() {
        return "Connect To";
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        // This differs from the INTERSTITIAL fallback that DelegatingUiConfigSource uses when a
        // chain has no terminal default.
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    @NonNull
    public String getSmartPlayCardText() {
        return "Select a Device";
    }

    @Override
    @NonNull
    public String getSmartPlayCardSubText() {
        // UiTextEnricher replaces the placeholder at the chain head. For example, on a small
        // screen the text becomes "Cast to TV or play on phone".
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @Override
    public boolean shouldShowProgressBarAtTop() {
        return true;
    }

    @Override
    public boolean shouldSyncReconnect() {
        return true;
    }

    @Override
    public @NonNull LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // This matches the HYBRID fallback in DelegatingUiConfigSource.
        return LayoutsConfig.ChromecastSyncType.HYBRID;
    }
}
