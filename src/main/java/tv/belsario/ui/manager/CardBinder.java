/*
 * Implemented by whatever hosts the cards, usually an activity. Each createPresenter overload
 * binds one card contract, and Java picks the overload from the argument's static type, so each
 * listener or presenter type reaches its own card; the LayoutCallback overload takes an already
 * built card, which is how CardManager.registerPendingCards binds queued cards. removeCard
 * detaches a card from the host.
 */
package tv.belsario.ui.manager;

import tv.belsario.ui.layoutviews.LayoutCallback;
import tv.belsario.ui.devicecard.CardContract;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionContract;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpContract;
import tv.belsario.ui.layoutviews.contracts.LayoutContracts;
import tv.belsario.ui.manualinstall.ManualAppInstallContract;
import tv.belsario.ui.pairing.PairingEntryContract;
import tv.belsario.ui.card.player.PlayerCardContract;
import tv.belsario.ui.cards.layoutviews.appinstall.AppInstallContract;
import tv.belsario.ui.card.switchvideo.SwitchVideoContract;

public interface CardBinder
{

    PairingEntryContract.View createPresenter(PairingEntryContract.Listener listener);

    ManualAppInstallContract.View createPresenter(ManualAppInstallContract.Listener listener);

    FirstTimeHelpContract.View createPresenter(FirstTimeHelpContract.Listener listener);

    DeviceSelectionContract.View createPresenter(DeviceSelectionContract.Listener selectionListener);

    AppInstallContract.View createPresenter(AppInstallContract.Listener listener);

    CardContract.View createPresenter(CardContract.Presenter presenter);

    /**
     * Unlike the others this overload takes a view and returns a presenter, the reverse direction.
     */
    LayoutContracts.PresenterContract createPresenter(LayoutContracts.ViewContract view);

    SwitchVideoContract.View createPresenter(SwitchVideoContract.Listener listener);

    PlayerCardContract.View createPresenter(PlayerCardContract.Listener playerListener);

    void createPresenter(LayoutCallback c);

    void removeCard(LayoutCallback card);

}
