/*
 * Tracks the one device the SDK has selected, is connecting to or is connected to, and the stage
 * of that connection, through a lazily created shared instance. State changes go through
 * updateState, which rejects connecting stages while disconnected, stores the device and state
 * together, notifies VideoSessionManager and broadcasts a local "selected device state changed"
 * intent. launchAndConnect drives a device's controller and maps its launch callbacks onto states.
 * A local broadcast receiver for device cache changes disconnects when the cache becomes empty.
 * Subclasses can hook onDeviceCacheChanged, disconnectWithReason and updateState.
 */
package tv.belsario.device.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import tv.belsario.api.BelsarioContext;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.core.devices.model.Device;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceConnectionManager {

	/**
	 * Each state carries a bit pattern. SCREEN_SELECTED and every SCREEN_*_STARTED value have bit
	 * 0x80000 set, so they all count as connecting; DISCONNECTED, PHONE_CONNECTED and
	 * SCREEN_CONNECTED do not. For example, 0x80002 & 0x80000 is nonzero, while 0x10000 & 0x80000
	 * is zero.
	 */
	public enum ConnectionState {
        DISCONNECTED(0x10000), PHONE_CONNECTED(0x20000),
        SCREEN_CONNECTED(0x40000), SCREEN_SELECTED(0x80000),
        SCREEN_POWER_ON_STARTED(0x80001), SCREEN_PAIRING_STARTED(0x80002), SCREEN_INSTALL_STARTED(0x80004),
        SCREEN_CONNECTION_STARTED(0x80008),
        SCREEN_APP_LAUNCH_STARTED(0x80010),
	    ;

        private static final int CONNECTING_MASK = 0x80000;
	    private int flags;

	    ConnectionState( int flags) {
	        this.flags  = flags;
	    }

	    public int getFlags(){
	        return flags;
	    }

	}

	/**
	 * getClass() resolves at runtime, so an instance built by init logs under
	 * "DeviceReconnectionManager".
	 */
	public final String tag = getClass().getSimpleName();

	private static DeviceConnectionManager instance;

	/**
	 * Creates the SDK's connection manager; the one in use also reconnects to the last used device.
	 */
	public static synchronized void init() {
		if (instance == null) {
			// The shared instance is always the reconnecting subclass, never a plain
			// DeviceConnectionManager.
			instance = new DeviceReconnectionManager();
		}
	}

	public static synchronized DeviceConnectionManager getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	private Device pendingDevice = null;

	private Device connectedDevice = null;
	private ConnectionState state = ConnectionState.DISCONNECTED;


	public DeviceConnectionManager() {

        // The receiver is registered for the object's lifetime and never unregistered here.
        // Because onDeviceCacheChanged is overridable, cache intents also reach a subclass
        // override.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceCacheChanged(intent);
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    private String describeDevice(){
        return "\n-------------------------------\n"+"Current Device Model" + "\n"+
                "Device Instance = "+ (connectedDevice!=null? connectedDevice.name : "NULL")+ "\n"+
                "Device State = " + (state + "\n")+
                "-------------------------------\n";
    }

	public ConnectionState getState(){
		return state;
	}

    protected void onDeviceCacheChanged(Intent intent) {

        List<Device> devices = DeviceCache.getInstance().getDevices();
        // Only an empty cache triggers cleanup. A cache that still holds devices, even without the
        // current one, leaves the state untouched.
        if (devices.isEmpty()) {
            Logger.d(tag, "Got device cache update with 0 devices -- cleaning up");

            if (connectedDevice != null) {
                // This sends a disconnect only when the state is SCREEN_CONNECTED. The updateState
                // call below resets every other state, such as a launch still in progress.
                disconnectWithReason(false, "WIFI_CHANGED");
            }
            updateState(ConnectionState.DISCONNECTED, null);
        }
    }

    /**
     * This bypasses the disconnected guard, device update and notifications in updateState. It
     * only swaps the state field.
     */
    public void setState(ConnectionState newState) {

        Logger.d(tag, String.format("Changing state for device (%s) from %s => %s",
                connectedDevice!=null?connectedDevice.name: "NULL", state.name(),
                newState.name()));

        state = newState;
    }

    public void setPendingDevice(Device pendingDevice) {
        this.pendingDevice = pendingDevice;
    }

    public void launchAndConnect(final Device device, final boolean followUpWithScreensaver) {

        // A normal connect to a different device first drops the current one. A screensaver
        // follow-up keeps the existing connection.
        if (!followUpWithScreensaver && connectedDevice != null && !device.equals(connectedDevice)) {
            disconnectNow();
        }

        // The same device already launching or reporting progress means a second launch would
        // duplicate the controller session.
        if (connectedDevice != null && device.equals(connectedDevice)
                && (state == ConnectionState.SCREEN_APP_LAUNCH_STARTED
                    || state == ConnectionState.SCREEN_CONNECTION_STARTED)) {
            Logger.w(tag, "Duplicate launchAndConnect detected. Ignoring ...");
            return;
        }

        // The guard in updateState would reject SCREEN_APP_LAUNCH_STARTED from DISCONNECTED.
        // Silently stepping to SCREEN_SELECTED lets it through. For example: DISCONNECTED →
        // SCREEN_SELECTED (no broadcast) → SCREEN_APP_LAUNCH_STARTED with connectedDevice set to
        // device.
        if (state == ConnectionState.DISCONNECTED && device != null) {
            setState(ConnectionState.SCREEN_SELECTED);
        }
        updateState(ConnectionState.SCREEN_APP_LAUNCH_STARTED, device);

        if (device != null && device.controller != null) {

            // Each callback first checks that this device is still the tracked one, so late
            // callbacks from an abandoned launch cannot overwrite the state of a newer selection.
            device.controller.launchAndConnect2(null, followUpWithScreensaver, new LaunchHandler.LaunchCallback() {

                @Override
                public void onLaunched() {

                    Logger.d(tag, "In connectionSuccess " + device.name);

                    if (device.equals(connectedDevice)) {
                        updateState(ConnectionState.SCREEN_CONNECTED, device);
                    } else {
                        Logger.d(tag, "Ignored connection success callback");
                    }
                }

                @Override
                public void onProgress(int stage, String stageDescription, int percentComplete) {

                    Logger.d(tag, "In connection progressUpdate " + device.name);

                    if (device.equals(connectedDevice)) {
                        // If an error already moved the state to DISCONNECTED, this progress
                        // update is rejected by the guard in updateState.
                        updateState(ConnectionState.SCREEN_CONNECTION_STARTED, connectedDevice);
                    } else {
                        Logger.d(tag, "Ignored connection progress update callback");
                    }
                }

                @Override
                public void onError(BelsarioError error) {

                    Logger.d(tag, "In connectionFailure " + device.name);

                    if (device.equals(connectedDevice)) {
                        updateState(ConnectionState.DISCONNECTED, null);
                    } else {
                        Logger.d(tag, "Ignored connection failure callback");
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {

                    Logger.d(tag, "In disconnection " + device.name);

                    if (device.equals(connectedDevice)) {
                        updateState(ConnectionState.DISCONNECTED, null);
                    } else {
                        Logger.d(tag, "Ignored disconnection callback");
                    }
                }
            });
        } else {
            Logger.w(tag, "Trying to launch and connect with an invalid device!");
        }
    }

    public void disconnect(boolean force) {
        // Leaves the state DISCONNECTED with no device, whatever stage a connection was in.
        pendingDevice = null;

		if (connectedDevice != null) {
            disconnectWithReason(force, "USER_INVOKED_DISCONNECT");
		}

        updateState(ConnectionState.DISCONNECTED, null);
    }

    protected void disconnectWithReason(boolean force, final String reason) {

        if (state == ConnectionState.SCREEN_CONNECTED) {

            Logger.v(tag, String.format("Disconnecting from current device %s", connectedDevice));

            // Captured first because updateState below clears connectedDevice to null.
            Device oldDevice = connectedDevice;

            // update state before sending disconnect to device
            updateState(ConnectionState.DISCONNECTED, null);

            if (oldDevice.controller != null) {
                oldDevice.controller.disconnect2(force, reason);
            }
        }
    }

	/**
	 * Returns false only when a connecting state is rejected. An unchanged state or device still
	 * returns true, and the subclass relies on this to continue its own bookkeeping. Devices are
	 * compared by reference, so an equal but distinct Device object counts as a change and
	 * notifies again.
	 */
	public boolean updateState(ConnectionState newState, Device device){

        // IF we were asked to set us as connecting AND we are now disconnected
        // then do NOT set the state as connecting.
        if ((newState.getFlags() & ConnectionState.CONNECTING_MASK) != 0
                && newState != ConnectionState.SCREEN_SELECTED
                && state == ConnectionState.DISCONNECTED) {
            Logger.w(tag, "Got connecting state when disconnected (IGNORED)");
            return false;
        }

		if ((state != newState || connectedDevice != device)) {	//dont update listeners if no change
            Logger.d(tag, String.format("Changing state (for device) from %s (%s) => %s (%s)",
                    state.name(), connectedDevice != null ? connectedDevice.name : "NULL",
                    newState.name(), device != null ? device.name : "NULL"));
            connectedDevice = device;
			state = newState;

            VideoSessionManager.getInstance().onConnectedDeviceStateChange();

            Logger.d(tag, describeDevice());
            // The broadcast is posted to the UI thread, so receivers see it after this method
            // returns. VideoSessionManager, by contrast, is notified synchronously.
            AsyncManager.runOnUI(new Runnable() {

                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).sendBroadcast(new Intent("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
                }
            });
		}

        return true;
    }

    public void selectDevice(Device device){
        pendingDevice = null;

        if (connectedDevice != null) {
            // This compares by reference, unlike the equals checks in launchAndConnect.
            if (device != connectedDevice) {
                disconnectNow();
            }
        }

        // SCREEN_SELECTED is exempt from the disconnected guard, so selecting a screen works
        // straight from DISCONNECTED.
        updateState(device == Device.getPhoneDevice() ?  ConnectionState.PHONE_CONNECTED : ConnectionState.SCREEN_SELECTED, device);
	}

	public boolean isConnecting() {
        return (state.getFlags() & ConnectionState.CONNECTING_MASK) != 0;
	}

    public Device getConnectedDevice() {
        // Unlike getCurrentDevice, this hides a device that is only selected or still connecting.
        if (state == ConnectionState.SCREEN_CONNECTED || state == ConnectionState.PHONE_CONNECTED)
            return connectedDevice;
        else
            return null;
    }

    public void connect(Device device) {
        launchAndConnect(device, false);
    }

    /**
     * Return the current device only if we have had a successful connection to the screen
     * @return null if no device or not connected to screen
     */
    public Device getConnectedScreen() {
        if ( state == ConnectionState.SCREEN_CONNECTED )
            return connectedDevice;
        else
            return null;
    }

    /**
     * The device a connection is being made to, or null when no connection is in progress.
     */
    public Device getConnectingDevice() {
        // This also returns the device in SCREEN_SELECTED, because that state carries the
        // connecting bit.
        return isConnecting() ? connectedDevice : null;
    }

    public boolean isPhoneConnected() {
        return state == ConnectionState.PHONE_CONNECTED;
    }

    /**
     * This is the device the user just selected for pairing
     * @return the pending device, or null if none
     */
    public Device getPendingDevice() {
        return pendingDevice;
    }

    public void clearPendingDevice() {
        pendingDevice = null;
    }

    /**
     * This is the device that we are currently connected to
     * @return the current device, or null if none
     */
	public Device getCurrentDevice() {

		// Returns the tracked device in any state, including one only selected or mid-launch.
		return connectedDevice;
	}

    /**
     * Disconnects immediately, with the force flag set.
     */
    public void disconnectNow() {
        disconnect(true);
    }
}
