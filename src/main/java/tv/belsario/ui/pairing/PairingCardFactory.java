/*
 * Builds the pairing card for the layout system and ignores the requested name. It returns the
 * styleable fragment when the config's pairing card type is STYLEABLE, and the plain PIN entry
 * fragment otherwise.
 */
package tv.belsario.ui.pairing;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.layoutfactory.BaseLayoutsFactory;
import tv.belsario.ui.layoutviews.LayoutCallback;

public class PairingCardFactory extends BaseLayoutsFactory {

    public PairingCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String name) {
        LayoutsConfig.CardType pairingCardType = layoutsConfig.getPairingCardType();
        if (LayoutsConfig.CardType.STYLEABLE.equals(pairingCardType)) {
            return new StyleablePairingCardFragment();
        }
        return new PairingEntryFragment();
    }
}
