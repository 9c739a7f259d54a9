/*
 * Runs a launch-then-connect flow: the delegate launches the screen app first, and the sync
 * connection starts only after that succeeds, with success reported when the sync hello arrives.
 * Launch errors go to handleLaunchFailure and launch disconnections to handleDisconnect. Sync
 * failures go to handleConnectionFailure and sync disconnections to handleScreenDisconnect, each
 * with the inherited metrics and single-notification guards. The caller's callback sees one
 * progress step, 1 of 2, when the launch completes.
 */
package tv.belsario.c.a.a.extension.connection;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchSyncConnectionExtension extends MetricsConnectionExtension {

    private static final String TAG = "LaunchSyncConnectionExtension";

    /**
     * Kept from launchAndConnect2 because markLaunched, which starts the sync connect, has no
     * reconnection parameter.
     */
    private boolean reconnection;

    /**
     * Called only from markSyncHelloReceived. In this flow the connect starts inside markLaunched,
     * so launched is normally already true when the hello arrives.
     */
    private void checkConnectionState() {
        if (launched && syncHelloReceived) {
            Logger.i(TAG, "L&S [3]: CONNECTION-SUCCESS! (both isAppLaunched and isSyncHelloReceived are true");
            notifySuccess();
        } else {
            Logger.i(TAG, String.format("L&S [3]: STILL-CONNECTING! ... (isAppLaunched=%s isSyncHelloReceived=%s", launched, syncHelloReceived));
        }
    }

    public LaunchSyncConnectionExtension(SyncDeviceController delegate) {
        super(delegate);
    }

    @Override
    public void launchAndConnect2(HashMap<String, String> appLaunchData, final boolean reconnection, final LaunchHandler.LaunchCallback dialogCallback) {
        // Super resets the flags and the timer and logs the start event before the launch request
        // goes out.
        super.launchAndConnect2(appLaunchData, reconnection, dialogCallback);

        this.reconnection = reconnection;

        Logger.d(TAG, "L&S [1]: STARTING launch app");
        launchAppWithData(appLaunchData, reconnection, new LaunchHandler.LaunchCallback() {

            @Override
            public void onLaunched() {
                Logger.d(TAG, "L&S [1]: SUCCESS with launch app!");
                markLaunched();
            }

            @Override
            public void onProgress(int current, String step, int max) {

            }

            @Override
            public void onError(BelsarioError error) {
                Logger.w(TAG, "L&S [1]: FAILED with launch app!");
                handleLaunchFailure(error);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "L&S [1]: DISCONNECTION with launch app!");
                handleDisconnect(error);
            }
        });
    }

    @Override
    public void markLaunched() {
        // Super runs first so the launched flag and the launch metric are recorded before the sync
        // connect can call back.
        super.markLaunched();

        SyncChannelConfig channelConfig = getSyncChannelConfig2();

        if (this.callback != null ) {
            this.callback.onProgress(1, "launched", 2);
        }

        Logger.d(TAG, String.format("L&S [2]: STARTING sync connect on channel=%s ...", channelConfig));

        connectFromSync2(channelConfig, reconnection, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, String.format("L&S [2]: FAILED with sync connect on channel=%s", channelConfig));
                handleConnectionFailure(error);
            }

            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG, String.format("L&S [2]: SUCCESS with sync connect on channel=%s!", channelConfig));
                markSyncHelloReceived();
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.e(TAG, String.format("L&S [2]: DISCONNECTED from sync on channel=%s", channelConfig));
                handleScreenDisconnect(error);
            }
        });
    }

    @Override
    public void markSyncHelloReceived() {
        super.markSyncHelloReceived();
        checkConnectionState();
    }
}
