package tv.belsario.ui.cards.layoutviews.appinstall;

import tv.belsario.ui.layoutviews.contracts.LayoutContracts;

/**
 * The app install card and who listens to it: the app-install layout's contracts, the card
 * launching the screen's app store and telling its listener how that went.
 */
public interface AppInstallContract {

    /**
     * The card side; DefaultAppInstallCard implements it.
     */
    interface View extends LayoutContracts.PresenterContract {
    }

    /**
     * Hears the card's onResult, onMessage and onFragment calls.
     */
    interface Listener extends LayoutContracts.ViewContract {
    }
}
