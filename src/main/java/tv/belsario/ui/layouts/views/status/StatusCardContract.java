package tv.belsario.ui.layouts.views.status;

import tv.belsario.ui.card.player.PlayerCardContract;
import tv.belsario.ui.cards.types.player.status.StatusView;
import tv.belsario.ui.layoutviews.LayoutCallback;

/** The status card: the player card that follows the screen's video status. */
public interface StatusCardContract {

    /**
     * Gets both the player card's listener and each video status.
     */
    interface View extends LayoutCallback<PlayerCardContract.Listener>, StatusView {
    }
}
