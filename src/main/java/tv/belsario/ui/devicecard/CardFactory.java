/*
 * Builds the device card layout: createLayout ignores the requested layout id and returns a new
 * CardView on every call.
 */
package tv.belsario.ui.devicecard;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.layoutviews.LayoutCallback;
import tv.belsario.ui.layoutfactory.BaseLayoutsFactory;

public class CardFactory extends BaseLayoutsFactory {

    public CardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String layoutId) {
        return new CardView();
    }
}
