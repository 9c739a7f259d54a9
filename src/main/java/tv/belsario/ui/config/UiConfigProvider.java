/*
 * Implements UiConfigSource by forwarding every property to a chain of sources that is built once,
 * when the singleton is created. From the head inward, the chain is TextEnrichingUiConfigSource,
 * CloudUiConfigSource, LegacyCloudUiConfigSource, LayoutsConfigSource, DefaultUiConfigSource. Each
 * layer first asks its next source for a value and then overrides it only if it has its own, so
 * outer layers win. The chain captures the UiManager layouts config current at construction. A
 * later UiManager.setLayoutsConfig is not seen unless the chain is rebuilt.
 */
package tv.belsario.ui.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.ui.UiManager;
import tv.belsario.ui.config.source.CloudUiConfigSource;
import tv.belsario.ui.config.source.DefaultUiConfigSource;
import tv.belsario.ui.config.source.LayoutsConfigSource;
import tv.belsario.ui.config.source.LegacyCloudUiConfigSource;
import tv.belsario.ui.config.source.TextEnrichingUiConfigSource;
import tv.belsario.ui.config.source.UiConfigSource;

/**
 * Factory and entry point for UI config.
 */
public final class UiConfigProvider implements UiConfigSource {

    /**
     * Stays null until the first getInstance call and is never reset afterwards.
     */
    @Nullable
    private static UiConfigProvider instance;

    /**
     * Head of the source chain. Only the constructor and replaceSourceChain assign it.
     */
    @NonNull
    private UiConfigSource delegate;

    private UiConfigProvider() {
        // The layouts config is read from UiManager at this moment and held by LayoutsConfigSource
        // from then on.
        delegate = buildSourceChain(
                ConfigManager.getInstance(),
                UiManager.getInstance().getLayoutsConfig(),
                BelsarioContext.getInstance().getAppContext()
        );
    }

    /**
     * Lazily created without locking; the UiManager and BelsarioContext singletons must be usable
     * before the first call.
     */
    public static UiConfigProvider getInstance() {
        if (instance == null) {
            instance = new UiConfigProvider();
        }
        return instance;
    }

    /**
     * Build the chain of UI config source.
     *
     * @param configManager  ConfigManager used by cloud sources.
     * @param layoutsConfig  Layouts config used by layouts source.
     * @param appContext     Application context used by enriching sources.
     * @return Head of the source chain.
     */
    @NonNull
    private UiConfigSource buildSourceChain(@NonNull ConfigManager configManager,
                                            @NonNull LayoutsConfig layoutsConfig,
                                            @NonNull Context appContext) {
        // The chain is built from the terminal outwards, with each wrapper taking the previous
        // chain as its next source, so later-wrapped sources take precedence. For example, if the
        // cloud config sets a smart play card frequency, that value wins. If neither cloud source
        // sets it, the LayoutsConfigSource value is used. DefaultUiConfigSource's frequency is
        // never reached, because LayoutsConfigSource answers it without delegating.
        UiConfigSource chain = new DefaultUiConfigSource();
        chain = new LayoutsConfigSource(chain, layoutsConfig);
        chain = new LegacyCloudUiConfigSource(chain, configManager);
        chain = new CloudUiConfigSource(chain, configManager);
        // Text enrichment wraps everything, so placeholders are replaced in texts from any layer,
        // including cloud-supplied ones.
        return new TextEnrichingUiConfigSource(chain, appContext);
    }

    /**
     * Lets tests swap in their own config manager, layouts config and context without touching the
     * singleton getters.
     */
    @VisibleForTesting
    void replaceSourceChain(@NonNull ConfigManager configManager,
                            @NonNull LayoutsConfig layoutsConfig,
                            @NonNull Context appContext) {
        delegate = buildSourceChain(configManager, layoutsConfig, appContext);
    }

    // <editor-fold desc="UiConfigSource implementation — delegates to the source chain">

    @Override
    public boolean isCastIconEnabled() {
        // Each method in this section forwards unchanged to the head of the chain. All precedence
        // and fallback logic lives in the sources.
        return delegate.isCastIconEnabled();
    }

    @Override
    public boolean isSmartPlayEnabled() {
        return delegate.isSmartPlayEnabled();
    }

    @Override
    public int getSmartPlayCardFrequency() {
        return delegate.getSmartPlayCardFrequency();
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return delegate.shouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return delegate.shouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean shouldInvokePlayOnLocalDevice() {
        return delegate.shouldInvokePlayOnLocalDevice();
    }

    @Override
    public boolean shouldShowDeviceSelectionOnDeepLink() {
        return delegate.shouldShowDeviceSelectionOnDeepLink();
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return delegate.shouldPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean shouldEnableMiniPlayer() {
        return delegate.shouldEnableMiniPlayer();
    }

    @Override
    public boolean shouldEnableMiniDeviceSelection() {
        return delegate.shouldEnableMiniDeviceSelection();
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return delegate.shouldShowSwitchVideoCard();
    }

    @Override
    public boolean shouldShowDeviceSelectionOnSmartNotification() {
        return delegate.shouldShowDeviceSelectionOnSmartNotification();
    }

    @Override
    public boolean shouldShowFirstTimeUserHelp() {
        return delegate.shouldShowFirstTimeUserHelp();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCastIconCardLayout() {
        return delegate.getCastIconCardLayout();
    }

    @Override
    @NonNull
    public String getCastIconText() {
        // The returned text has already passed through UiTextEnricher, so known placeholders are
        // replaced.
        return delegate.getCastIconText();
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        return delegate.getSmartPlayCardLayout();
    }

    @Override
    @NonNull
    public String getSmartPlayCardText() {
        return delegate.getSmartPlayCardText();
    }

    @Override
    @NonNull
    public String getSmartPlayCardSubText() {
        return delegate.getSmartPlayCardSubText();
    }

    @Override
    public boolean shouldShowProgressBarAtTop() {
        return delegate.shouldShowProgressBarAtTop();
    }

    @Override
    public boolean shouldSyncReconnect() {
        // CloudUiConfigSource does not override this property. The answer therefore comes from the
        // legacy cloud field if that is present, and otherwise from the layouts config.
        return delegate.shouldSyncReconnect();
    }

    @Override
    @NonNull
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        return delegate.getChromecastSyncType();
    }

    // </editor-fold>
}
