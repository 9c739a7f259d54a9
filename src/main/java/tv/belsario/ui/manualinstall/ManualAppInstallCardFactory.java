/*
 * Layout factory for the manual app install card that ignores both the requested name and the
 * layouts config and always returns a new ManualAppInstallFragment.
 */
package tv.belsario.ui.manualinstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.layoutfactory.BaseLayoutsFactory;
import tv.belsario.ui.layoutviews.LayoutCallback;

public class ManualAppInstallCardFactory extends BaseLayoutsFactory {

    public ManualAppInstallCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String name) {
        return new ManualAppInstallFragment();
    }
}
