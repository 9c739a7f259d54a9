/*
 * Tracks one launch-and-connect attempt with a set of flags and a stored callback, and lets the
 * callback hear at most one success-or-failure and at most one disconnection. launchAndConnect2
 * only resets the flags and keeps the callback; subclasses start the launch and the sync connect,
 * then report back through markLaunched, markSyncHelloReceived and the handle methods. Success and
 * failure share the successNotified guard, so whichever comes first wins. The two disconnect
 * handlers share disconnectNotified. A new launchAndConnect2 call clears both guards for the next
 * attempt.
 */
package tv.belsario.c.a.a.extension.connection;

import java.util.HashMap;

import tv.belsario.c.a.a.extension.DeviceClientExtension;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppConnectionExtension extends DeviceClientExtension {

    private static final String TAG = "AppConnectionExtension";

    /**
     * Per-attempt state that launchAndConnect2 clears. The exception is vtv, which changes only
     * through setVtv and so carries over between attempts.
     */
    protected boolean launched;
    protected boolean successNotified;
    protected boolean syncHelloReceived;
    protected boolean disconnectNotified;
    protected boolean vtv;
    /**
     * Null until the first launchAndConnect2; while it is null, every notify and handle method
     * does nothing beyond logging.
     */
    protected LaunchHandler.LaunchCallback callback;

    public AppConnectionExtension(SyncDeviceController delegate) {
        super(delegate);
    }

    @Override
    public void launchAndConnect2(HashMap<String, String> appLaunchData, boolean reconnection, final LaunchHandler.LaunchCallback dialogCallback) {
        // Nothing is forwarded to the delegate here; subclasses call this first and then start the
        // real work.
        launched = false;
        syncHelloReceived = false;
        successNotified = false;
        disconnectNotified = false;

        callback = dialogCallback;
    }

    public void handleDisconnect(BelsarioError error) {
        if (callback != null && disconnectNotified == false) {
            disconnectNotified = true;
            disconnectFromSync2();
            callback.onFailure(error);
        } else {
            Logger.w(TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }

    @Override
    public void disconnect2(boolean killConnection, String fullstopReason) {
        Logger.d(TAG, "Before stop video");
        super.disconnect2(killConnection, fullstopReason);
        Logger.d(TAG, "After stop video");
        disconnectFromSync2();
        unlaunchApp(fullstopReason);
    }

    public void handleScreenDisconnect(BelsarioError error) {
        if (callback != null && disconnectNotified == false) {
            disconnectNotified = true;
            unlaunchApp("SCREEN_APP_DISCONNECTED");
            callback.onFailure(error);
        } else {
            Logger.w(TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }

    public void setVtv(boolean vtv) {
        this.vtv = vtv;
    }

    public void handleLaunchFailure(BelsarioError error) {
        // The error argument is not passed on; instead, notifyFailure sends the callback a new
        // GENERIC_ERROR.
        notifyFailure();
    }

    public void handleConnectionFailure(BelsarioError error) {
        notifyFailure();
    }

    public void markLaunched() {
        this.launched = true;
    }

    public void markSyncHelloReceived() {
        this.syncHelloReceived = true;
    }

    public void notifySuccess() {
        SyncChannel syncVideoClient = getChannel();
        // The channel id is used only in the log lines below, and is empty when no channel exists
        // yet.
        String channelId = syncVideoClient != null ? syncVideoClient.getChannelId() : "";
        Logger.d(TAG, "*** ON SUCCESS callback " + channelId);
        if (this.callback != null && this.successNotified == false) {
            Logger.d(TAG, "*** EXECUTING SUCCESS callback " + channelId);
            this.successNotified = true;
            this.callback.onLaunched();
        } else {
            Logger.w(TAG, "DUPLICATE SUCCESS callback ignored! " + channelId);
        }
    }

    public void notifyFailure() {
        if (this.callback != null && successNotified == false) {
            // Setting successNotified here makes a later notifySuccess a no-op, and the reverse
            // also holds, so within one attempt the callback gets onLaunched or onError but never
            // both.
            this.successNotified = true;
            this.callback.onError(BelsarioError.newError("GENERIC_ERROR", "LaunchAndConnect connection failure!"));
            unlaunchApp("SCREEN_APP_CONNECTION_FAILURE");
        } else {
            Logger.w(TAG, "DUPLICATE FAILURE callback ignored!");
        }
    }
}
