/*
 * Keeps one process-wide LayoutsConfig together with a ViewState and a UILayoutsFactory built from
 * it. The private constructor installs the default layouts config. Each later setLayoutsConfig
 * call rebuilds both dependents so they match the config.
 */
package tv.belsario.ui;

import android.support.annotation.NonNull;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.state.ViewState;
import tv.belsario.ui.layoutfactory.UILayoutsFactory;

public class UiManager {
    private static final String TAG = "BelsarioUi";

    private LayoutsConfig layoutsConfig;
    private ViewState viewState;
    private UILayoutsFactory uiSettings;

    private static UiManager instance = null;

    private UiManager() {
        setLayoutsConfig(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
    }

    /**
     * Created lazily with no locking, so concurrent first calls could each build an instance.
     */
    public final static UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }

    /**
     * All three fields are replaced together. Callers that kept the previous ViewState or factory
     * still hold the old objects.
     */
    public void setLayoutsConfig(@NonNull LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
        this.viewState = new ViewState(layoutsConfig);
        this.uiSettings = new UILayoutsFactory(layoutsConfig);
    }

    public LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    public ViewState getViewState() {
        return viewState;
    }

    public UILayoutsFactory getUiSettings() {
        return uiSettings;
    }
}
