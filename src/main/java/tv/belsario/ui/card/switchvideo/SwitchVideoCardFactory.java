/*
 * Chooses which switch-video card to build from the layouts configuration. The STYLEABLE card type
 * gives the styleable fragment; any other value, including null, gives the default fragment, and
 * the UI name is not used.
 */
package tv.belsario.ui.card.switchvideo;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.layoutfactory.BaseLayoutsFactory;
import tv.belsario.ui.layoutviews.LayoutCallback;

public class SwitchVideoCardFactory extends BaseLayoutsFactory {

    public SwitchVideoCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String uiName)
    {
        // The configuration is read on every call, so a change in the config applies to the next
        // card built.
        LayoutsConfig.CardType cardType = layoutsConfig.getSwitchVideoCardType();

        // Styleable card if configured
        if (LayoutsConfig.CardType.STYLEABLE.equals(cardType)) {
            return new SwitchVideoStyleableFragment();
        }

        // Default is returned at the end
        return new SwitchVideoFragment();
    }
}
