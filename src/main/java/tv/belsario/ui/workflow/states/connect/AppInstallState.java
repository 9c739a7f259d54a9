package tv.belsario.ui.workflow.states.connect;

import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.device.cache.DeviceConnectionManager.ConnectionState;
import tv.belsario.ui.cards.layoutviews.appinstall.AppInstallContract;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.layoutviews.LayoutFragment;
import tv.belsario.ui.manager.CardBinder;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.manualinstall.ManualAppInstallContract;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Has the app installed on the selected screen when it is not there: the install card opens the
 * screen's app store and the install is polled; a screen whose store the phone cannot open gets
 * the manual install card. Finishes once the app is there.
 */
public class AppInstallState extends AsyncState implements AppInstallContract.Listener, ManualAppInstallContract.Listener {

    private Device device;

    public AppInstallState(NodeState parent) {
        super(parent);
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }
        // The device is kept so later callbacks act on this device even if the current one
        // changes.
        device = DeviceConnectionManager.getInstance().getCurrentDevice();
        // With no device or controller there is nothing to install on, so the state finishes at
        // once.
        if (device == null || device.controller == null) {
            finish();
            return true;
        }
        // Installed, or not telling: on to the launch.
        device.controller.isAppInstalled(new Installed() {
            @Override
            void onNotInstalled() {
                showCard();
            }
        });
        return true;
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // The connection state is set before the card is made.
        DeviceConnectionManager.getInstance().updateState(ConnectionState.SCREEN_INSTALL_STARTED, device);
        CardBinder cardBinder = CardManager.getInstance().getCardController();
        if (cardBinder != null) {
            // A screen that allows install from the phone gets the store card. Any other gets the
            // manual card.
            card = device.controller.isInstallAllowed()
                    ? cardBinder.createPresenter((AppInstallContract.Listener) this)
                    : cardBinder.createPresenter((ManualAppInstallContract.Listener) this);
        }
        return true;
    }

    @Override
    protected void closeCard() {
        // Leaving the install card gives up the connection.
        DeviceConnectionManager.getInstance().disconnectNow();
        // Ends as a failure, not a finish, so the flow does not go on to launch.
        fail();
    }

    /** The install card opened the screen's app store (or could not). */
    @Override
    public void onResult(boolean success, Device device) {
        // Polling uses the device saved at start, not the argument. A failed store opening does
        // nothing here.
        if (success) {
            this.device.controller.pollAppInstalled2(new Installed() {
                @Override
                void onNotInstalled() {
                }
            });
        }
    }

    @Override
    public void onMessage(final String message) {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Only cards that are LayoutFragments can show the message. Otherwise it is
                // dropped.
                if (card instanceof LayoutFragment) {
                    ((LayoutFragment) card).onError(message);
                }
            }
        });
    }

    /** The user is done with the manual install card: on when the app is there now, else the card closes. */
    @Override
    public void onInstallRequested() {
        device.controller.isAppInstalled(new Installed() {
            @Override
            void onNotInstalled() {
                // Closing the card disconnects and fails the state, as closeCard does.
                if (card != null) {
                    closeCard();
                }
            }
        });
    }

    /** Finishes once the app is there (the install card, alone on the stack, is handed on). */
    private abstract class Installed implements ICommandCallback<Boolean> {
        abstract void onNotInstalled();

        @Override
        public void onSuccess(final Boolean installed) {
            // Results may arrive off the main thread, so both outcomes are handled on the UI
            // thread.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // Only an explicit false counts as missing. True or null goes on.
                    if (Boolean.FALSE.equals(installed)) {
                        onNotInstalled();
                    } else {
                        // The store card is handed on with the flow. The manual card stays with
                        // this state to close.
                        ownsCard = !(card instanceof AppInstallContract.View);
                        finish();
                    }
                }
            });
        }

        @Override
        public void onFailure(BelsarioError error) {
            // With a card up, the error is shown and the state waits. With none, it goes on as if
            // installed.
            if (card != null) {
                onMessage(error.getMessage());
            } else {
                finish();
            }
        }
    }
}
