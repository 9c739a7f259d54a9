package tv.belsario.ui.manager;

import tv.belsario.ui.layoutviews.LayoutCallback;
import tv.belsario.ui.devicecard.CardContract;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionContract;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpContract;
import tv.belsario.ui.layoutviews.contracts.LayoutContracts;
import tv.belsario.ui.manualinstall.ManualAppInstallContract;
import tv.belsario.ui.pairing.PairingEntryContract;
import tv.belsario.ui.card.player.PlayerCardContract;
import tv.belsario.ui.card.layoutviews.selection.SelectionContract;
import tv.belsario.ui.card.switchvideo.SwitchVideoContract;

/**
 * One overload per card contract; the controller builds the matching view for each listener type.
 */
public interface CardBinder
{

    PairingEntryContract.View2 createPresenter(PairingEntryContract.Listener listener);

    ManualAppInstallContract.View2 createPresenter(ManualAppInstallContract.Listener listener);

    FirstTimeHelpContract.View2 createPresenter(FirstTimeHelpContract.Listener listener);

    DeviceSelectionContract.View2 createPresenter(DeviceSelectionContract.Listener selectionListener);

    SelectionContract.View2 createPresenter(SelectionContract.Listener selectionListener);

    CardContract.View2 createPresenter(CardContract.Listener listener);

    LayoutContracts.View2 createPresenter(LayoutContracts.Listener listener);

    SwitchVideoContract.View2 createPresenter(SwitchVideoContract.Listener listener);

    PlayerCardContract.View2 createPresenter(PlayerCardContract.Listener playerListener);

    /**
     * Generic entry used by CardManager to bind pending cards whose concrete contract is not known
     * at the call site.
     */
    void createPresenter(LayoutCallback c);

}
