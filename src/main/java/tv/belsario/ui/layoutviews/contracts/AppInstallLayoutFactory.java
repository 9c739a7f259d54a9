/*
 * Chooses which app install card to build from the configured card type.
 */
package tv.belsario.ui.layoutviews.contracts;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.LayoutsConfig.CardType;
import tv.belsario.ui.layoutfactory.BaseLayoutsFactory;
import tv.belsario.ui.layoutviews.LayoutCallback;

public class AppInstallLayoutFactory extends BaseLayoutsFactory {
    public AppInstallLayoutFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String className) {
        CardType cardType = layoutsConfig.getAppInstallCardType();
        // Calling equals on the constant also handles a null card type, which, like any type other
        // than STYLEABLE, gives the default card.
        if (CardType.STYLEABLE.equals(cardType)) {
            return new StyleableAppInstallCard();
        }
        return new DefaultAppInstallCard();
    }
}
