package tv.belsario.api.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.api.RemoteActivity;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.core.devices.model.Device;
import tv.belsario.ui.cast.state.AppLaunchState;

/**
 * Manages and tracks the ongoing communication session with a TV (if any).
 * <p/>
 *
 */
public class BelsarioSessionManager {

    private BelsarioSession session;

    @SessionState.SessionStateDef
    private int sessionState;

    private CopyOnWriteArraySet<SessionStateListener> sessionStateListeners;

    /**
     * Both broadcasts lead to the same full recomputation, so order or duplication of broadcasts
     * does not matter.
     */
    private BroadcastReceiver deviceCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSessionState();
        }
    };

    private BroadcastReceiver selectedDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSessionState();
        }
    };

    /**
     * Constructs a {@code BelsarioSessionManager} and starts tracking
     * the session state.
     *
     * @param context Context
     */
    public BelsarioSessionManager(Context context) {
        sessionStateListeners = new CopyOnWriteArraySet<SessionStateListener>();
        sessionState = SessionState.NO_DEVICES_AVAILABLE;

        // Registering also runs an initial refresh, so the state reflects existing devices right
        // after construction instead of staying NO_DEVICES_AVAILABLE.
        registerReceivers(context);
    }

    //region Implementation

    private void refreshSessionState() {
        @SessionState.SessionStateDef int state = SessionState.NO_DEVICES_AVAILABLE;
        // An empty device cache forces NO_DEVICES_AVAILABLE no matter what the connection state
        // says.
        if (DeviceCache.getInstance().getDevices().isEmpty() == false) {
            state = ScreenStateConverter.toSessionState(DeviceConnectionManager.getInstance().getState());
        }

        // Listeners hear only real changes; repeated broadcasts with the same state are ignored.
        if (state != sessionState) {
            updateSessionState(state);
        }
    }

    private void updateSessionState(@SessionState.SessionStateDef int state) {
        if (SessionState.CONNECTED == state) {
            Device selectedDevice = DeviceConnectionManager.getInstance().getCurrentDevice();
            // Without a selected device the state is left unchanged and listeners are not told, so
            // a later broadcast can retry the CONNECTED transition.
            if (selectedDevice == null) {
                return;
            }

            // Each transition into CONNECTED builds a new session; since refresh skips unchanged
            // states this does not happen twice in a row.
            this.session = new BelsarioSession(selectedDevice);
        } else {
            // Any state other than CONNECTED releases and drops the session, so getCurrentSession
            // never hands out one tied to a lost connection.
            clearSession();
        }

        // The state is stored before notifying so listeners that query the manager see the new
        // value.
        sessionState = state;
        for (SessionStateListener listener : sessionStateListeners) {
            if (listener != null) {
                listener.onSessionStateChanged(sessionState);
            }
        }
    }

    private void registerReceivers(Context context) {
        LocalBroadcastManager.getInstance(context).
                registerReceiver(deviceCacheReceiver, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        LocalBroadcastManager.getInstance(context).
                registerReceiver(selectedDeviceReceiver,
                        new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        refreshSessionState();
    }

    private void clearSession() {
        if (this.session != null) {
            this.session.release();
        }

        this.session = null;
    }

    //endregion

    //-------------------------------------------------------------
    // Public API
    //-------------------------------------------------------------

    /**
     * Adds a {@link SessionStateListener} to track changes
     * in the connection with a TV. Typically this will correspond to
     * a TV device on the local network that the user has selected for
     * playback.
     *
     * @param listener event listener for tracking the connection
     *                 with a TV device.
     */
    public void addSessionStateListener(SessionStateListener listener) {
        sessionStateListeners.add(listener);
    }

    /**
     * Reset Belsario Session completely
     */
    public void disconnectSession() {
        if (getCurrentSession() != null) {
            // Disconnect is requested only when a session is current; in other states this call
            // does nothing.
            DeviceConnectionManager.getInstance().disconnect(false);
        }
    }

    /**
     * Returns the ongoing {@link BelsarioSession} with a remote device. A
     * session will exist when the state is {@link SessionState#CONNECTED}.
     *
     * @return current session with a remote device or {@code null}.
     */
    public BelsarioSession getCurrentSession() {
        // The session is returned only while connected, even if a session object is still held.
        return isConnected() ? session : null;
    }

    /**
     * The current connection state with a TV. Typically this will
     * correspond to a remote device on the local network that the user
     * has selected for playback.
     *
     * @return the current connection state with a TV device.
     */
    @SessionState.SessionStateDef
    public int getSessionState() {
        return this.sessionState;
    }

    /**
     * Check's whether the app is currently connected to a TV.
     *
     * @return {@code true} if connected to a TV device, {@code false} otherwise.
     */
    public boolean isConnected() {
        return SessionState.CONNECTED == this.sessionState;
    }

    /**
     * Check's whether the app is currently attempting to connect to a TV.
     *
     * @return {@code true} if connecting to a TV device, {@code false} otherwise.
     */
    public boolean isConnecting() {
        return SessionState.CONNECTING == this.sessionState;
    }

    /**
     * Activity hosting a cast icon should call this method
     * so that Belsario can handle various cast related complications
     *
     * @param activity activity hosting the cast icon
     */
    public void onCastIconClicked(Activity activity) {
        RemoteActivity.launch(activity, AppLaunchState.EntryPoint.CAST_ICON);
    }

    public void removeSessionStateListener(SessionStateListener listener) {
        sessionStateListeners.remove(listener);
    }
}
