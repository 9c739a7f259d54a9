package tv.belsario.ui.workflow.states.deviceselect;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.discovery.manager.DiscoveryManager;
import tv.belsario.discovery.scanner.DeviceScanner;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.base.ParentState;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionContract;
import tv.belsario.ui.workflow.states.connect.AppInstallState;

/**
 * "Let the user pick a screen": a state finishes with one of these when no screen is chosen yet;
 * the view state starts the device selection workflow for it. It listens to the device selection
 * card.
 */
public class DeviceSelectFallbackState extends ParentState implements DeviceSelectionContract.Listener {

    public DeviceSelectFallbackState(NodeState parent) {
        super(parent);
    }

    /** Keeps the card it listens to up to date with the discovered devices and the connection state. */
    @Override
    protected void addListeners() {
        super.addListeners();
        // Both receivers refresh the card only while it is a selection view; with no card, the
        // broadcast is ignored.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (card instanceof DeviceSelectionContract.View) {
                    ((DeviceSelectionContract.View) card).onDeviceListChanged();
                }
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (card instanceof DeviceSelectionContract.View) {
                    ((DeviceSelectionContract.View) card).onDeviceStateChanged();
                }
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    public void onDeviceClicked(Device device) {
        // Clicks go through onDeviceSelected, which does nothing here; behaviour comes from
        // overriding it.
        onDeviceSelected(device);
    }

    /** The user picked a screen (or the phone). */
    public void onDeviceSelected(Device device) {
    }

    /** Scans again after the "nothing found" error. */
    @Override
    public void onErrorButtonClicked() {
        // A scan is started again with ActiveScan mode.
        DiscoveryManager.getInstance().setScanMode(DeviceScanner.ScanMode.ACTIVE, true);
    }

    @Override
    public void onFragment(Fragment fragment) {
        if (card != null && card == fragment && child instanceof AppInstallState) {
            // The app install card stands alone on the stack: the selection card it replaced is
            // handed on, not dismissed.
            card = null;
            return;
        }
        // Only this state's own card counts; its removal is reported through onDismissed before
        // the parent's handling.
        if (card != null && card == fragment) {
            onDismissed();
        }
        // Every fragment event reaches the parent's handling except the app install hand-over
        // above.
        super.onFragment(fragment);
    }

    /** The card this state shows was dismissed by the user (not taken down by the state itself). */
    protected void onDismissed() {
    }

    /**
     * Picking the screen that is already connected ends the selection; true when it was that one.
     */
    protected boolean handleConnectedDevice(Device device) {
        Device connected = DeviceConnectionManager.getInstance().getConnectedScreen();
        // A null pick never matches, and neither does any pick while no screen is connected.
        if (connected != null && connected.equals(device)) {
            // Cleared before finish(), so the card is no longer owned by this state when it
            // finishes.
            ownsCard = false;
            finish();
            return true;
        }
        return false;
    }
}
