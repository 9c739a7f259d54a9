package tv.belsario.ui.cast.state.wifi;

import tv.belsario.ui.flow.base.NodeState;

/**
 * Wifi check that keeps showing the card instead of connecting the phone
 * when there is no wifi or no devices.
 *
 */
public class OfflineState extends WifiCheckState{
    public OfflineState(NodeState parent) {
        super(parent);
    }

    /**
     * Unlike the base class, these paths never connect the phone; they keep the card on screen.
     */
    @Override
    protected void onNoWifi2() {
        if (!super.showCard()) {
        }
    }

    @Override
    protected void onDismissed() {
        if (!super.showCard()) {
        }
    }
}
