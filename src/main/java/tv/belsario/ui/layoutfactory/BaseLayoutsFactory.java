/*
 * Base for factories that turn a class name into a layout, holding the shared layout
 * configuration.
 */
package tv.belsario.ui.layoutfactory;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.layoutviews.LayoutCallback;

public class BaseLayoutsFactory {

    protected LayoutsConfig layoutsConfig;

    private BaseLayoutsFactory() {}

    public BaseLayoutsFactory(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public LayoutCallback createLayout(String className) {
        return null;
    }

}
