/*
 * The pairing step of the connect flow. It finishes at once when there is no current device, no
 * controller, or no pairing support; otherwise it asks the controller whether the screen is
 * paired, and only an explicit false shows the PIN card. Controller answers are posted to the UI
 * thread before they touch the card or the flow. A PIN is checked with confirmPairing, and a true
 * answer finishes the state.
 */
package tv.belsario.ui.workflow.states.connect;

import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.device.cache.DeviceConnectionManager.ConnectionState;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.pairing.PairingEntryContract;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Pairs with the selected screen when it asks for it: the PIN card takes the PIN the screen shows,
 * a wrong one shows the card's error, the right one confirms and finishes.
 */
public class PairingState extends AsyncState implements PairingEntryContract.Listener {

    /**
     * Captured at start and used by the later PIN and refresh callbacks, so they all address the
     * device the step began with.
     */
    private Device device;

    public PairingState(NodeState parent) {
        super(parent);
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }
        device = DeviceConnectionManager.getInstance().getCurrentDevice();
        // With nothing to pair, the state finishes rather than fails and the flow moves on.
        if (device == null || device.controller == null || !device.controller.isPairingSupported()) {
            finish();
        } else {
            checkPairing();
        }
        return true;
    }

    /** Unpaired, the screen shows its PIN and the card asks for it; paired (or not telling), on to the launch. */
    private void checkPairing() {
        device.controller.checkPairing(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean paired) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer counts as paired, just like TRUE.
                        if (Boolean.FALSE.equals(paired)) {
                            showCard();
                        } else {
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                finish();
            }
        });
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // The connection state becomes SCREEN_PAIRING_STARTED only after super.showCard succeeds.
        DeviceConnectionManager.getInstance().updateState(ConnectionState.SCREEN_PAIRING_STARTED, device);
        // Without a card controller the state still reports pairing, but no card is created and
        // card stays unset.
        if (CardManager.getInstance().getCardController() != null) {
            card = CardManager.getInstance().getCardController().createPresenter(this);
        }
        return true;
    }

    @Override
    protected void closeCard() {
        // Leaving the PIN card gives up the connection.
        DeviceConnectionManager.getInstance().disconnectNow();
        // The connection is dropped before fail() ends the flow.
        fail();
    }

    @Override
    public void onPinComplete(String pin) {
        device.controller.confirmPairing(pin, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean paired) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // If the card is gone, or isn't a PIN view, by the time the answer
                        // arrives, the answer is ignored.
                        if (!(card instanceof PairingEntryContract.View)) {
                            return;
                        }
                        // Any answer other than TRUE (FALSE or null) counts as a wrong PIN and
                        // keeps the card open for another try.
                        if (Boolean.TRUE.equals(paired)) {
                            ((PairingEntryContract.View) card).showConfirmed();
                            finish();
                        } else {
                            ((PairingEntryContract.View) card).showErrorInstructions();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final BelsarioError error) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // A controller error shows its message on the card and does not end the
                        // state.
                        if (card instanceof PairingEntryContract.View) {
                            ((PairingEntryContract.View) card).showError(error.getMessage());
                        }
                    }
                });
            }
        });
    }

    /** Asks the screen to show its PIN again. */
    @Override
    public void onRefresh() {
        // Runs the same check as at start, so a paired answer now finishes the state.
        checkPairing();
    }
}
