/*
 * Base for every link in the UI config chain. Each getter returns the next source's value, or a
 * fixed fallback when there is no next source. The fallbacks are false for booleans, 0 for the
 * frequency, an empty string for texts, INTERSTITIAL for card layouts and HYBRID for the sync
 * type. Subclasses call super to obtain the chained value and use it as their own default. Without
 * a terminal DefaultUiConfigSource, flags that default to true there would come out false.
 */
package tv.belsario.ui.config.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * An abstract that forwards each UI config property to an optional next source.
 *
 * <p>A concrete source extends this and overrides only the properties it provides.
 * Properties that the current source does not override pass through to the
 * next source in the chain.
 */
abstract class DelegatingUiConfigSource implements UiConfigSource {

    /**
     * Fixed at construction, so a built chain cannot be relinked.
     */
    @Nullable
    private final UiConfigSource next;

    /**
     * @param next The next source in the chain. A source may pass {@code null} if there is no fallback;
     */
    DelegatingUiConfigSource(@Nullable UiConfigSource next) {
        this.next = next;
    }

    @Override
    public boolean isCastIconEnabled() {
        // The && short-circuits, so a missing next source yields false without a call.
        return next != null && next.isCastIconEnabled();
    }

    @Override
    public boolean isSmartPlayEnabled() {
        return next != null && next.isSmartPlayEnabled();
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // 0 is returned when the chain has no next source.
        return next != null ? next.getSmartPlayCardFrequency() : 0;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return next != null && next.shouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return next != null && next.shouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean shouldInvokePlayOnLocalDevice() {
        return next != null && next.shouldInvokePlayOnLocalDevice();
    }

    @Override
    public boolean shouldShowDeviceSelectionOnDeepLink() {
        return next != null && next.shouldShowDeviceSelectionOnDeepLink();
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return next != null && next.shouldPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean shouldEnableMiniPlayer() {
        return next != null && next.shouldEnableMiniPlayer();
    }

    @Override
    public boolean shouldEnableMiniDeviceSelection() {
        return next != null && next.shouldEnableMiniDeviceSelection();
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return next != null && next.shouldShowSwitchVideoCard();
    }

    @Override
    public boolean shouldShowDeviceSelectionOnSmartNotification() {
        return next != null && next.shouldShowDeviceSelectionOnSmartNotification();
    }

    @Override
    public boolean shouldShowFirstTimeUserHelp() {
        return next != null && next.shouldShowFirstTimeUserHelp();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCastIconCardLayout() {
        // INTERSTITIAL is the fallback here even for a source without a next link, so the @NonNull
        // return holds.
        return next != null ? next.getCastIconCardLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @Override
    @NonNull
    public String getCastIconText() {
        // The empty fallback keeps the @NonNull contract. UiTextEnricher returns an empty string
        // unchanged.
        return next != null ? next.getCastIconText() : "";
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        return next != null ? next.getSmartPlayCardLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @Override
    @NonNull
    public String getSmartPlayCardText() {
        return next != null ? next.getSmartPlayCardText() : "";
    }

    @Override
    @NonNull
    public String getSmartPlayCardSubText() {
        return next != null ? next.getSmartPlayCardSubText() : "";
    }

    @Override
    public boolean shouldShowProgressBarAtTop() {
        return next != null && next.shouldShowProgressBarAtTop();
    }

    @Override
    public boolean shouldSyncReconnect() {
        return next != null && next.shouldSyncReconnect();
    }

    @Override
    @NonNull
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // HYBRID is returned when there is no next source. CloudUiConfigSource then starts from
        // this value.
        return next != null ? next.getChromecastSyncType() : LayoutsConfig.ChromecastSyncType.HYBRID;
    }
}
