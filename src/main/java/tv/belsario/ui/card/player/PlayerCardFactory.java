/*
 * Builds player cards; the requested UI name is ignored and each call returns a new PlayerCard.
 */
package tv.belsario.ui.card.player;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.layoutfactory.BaseLayoutsFactory;
import tv.belsario.ui.layoutviews.LayoutCallback;

public class PlayerCardFactory extends BaseLayoutsFactory {

    public PlayerCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String uiName)
    {
        return new PlayerCard();
    }
}
