/*
 * Supplies the layout for the status card. Whatever UI name is asked for, createLayout returns a
 * new PlayerCard, and the layouts config goes to the base factory.
 */
package tv.belsario.ui.layouts.views.status;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.card.player.PlayerCard;
import tv.belsario.ui.layoutfactory.BaseLayoutsFactory;
import tv.belsario.ui.layoutviews.LayoutCallback;

/** Makes the status card, which is the player card. */
public class StatusCardFactory extends BaseLayoutsFactory {

    public StatusCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public LayoutCallback createLayout(String uiName) {
        // A fresh card on every call; uiName does not change the result.
        return new PlayerCard();
    }
}
