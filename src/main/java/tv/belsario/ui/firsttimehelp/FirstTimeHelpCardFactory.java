/*
 * Builds the first-time help card for the layout system and ignores the requested name. It returns
 * the styleable fragment when the config's first-time help card type is STYLEABLE, and the plain
 * fragment otherwise.
 */
package tv.belsario.ui.firsttimehelp;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.layoutfactory.BaseLayoutsFactory;
import tv.belsario.ui.layoutviews.LayoutCallback;

public class FirstTimeHelpCardFactory extends BaseLayoutsFactory {

    public FirstTimeHelpCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String name) {
        LayoutsConfig.CardType firstTimeHelpCardType = layoutsConfig.getFirstTimeHelpCardType();
        if (LayoutsConfig.CardType.STYLEABLE.equals(firstTimeHelpCardType)) {
            return new StyleableFirstTimeHelpFragment();
        }
        return new FirstTimeHelpFragment();
    }
}
