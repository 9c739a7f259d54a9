/*
 * Runs a connect-then-launch flow: launchAndConnect2 starts the sync connection and the app launch
 * together, and they may finish in either order. Each completion sets its flag through the
 * inherited mark methods and then checks whether both are done. The first to finish sends the
 * caller progress 1 of 2, and the second triggers notifySuccess. Failures and disconnections from
 * either side go to the inherited handlers, which allow one outcome and one disconnection per
 * attempt.
 */
package tv.belsario.c.a.a.extension.connection;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SyncLaunchConnectionExtension extends MetricsConnectionExtension {

    private static final String TAG = "SyncLaunchConnectionExtension";

    /**
     * Example: if the sync hello arrives first, launched is false, so progress reads 1,
     * "connected", 2; when the launch then completes, both flags are true and notifySuccess fires.
     * If the launch finishes first, the step name is "launched".
     */
    private void checkConnectionState() {
        if (launched && syncHelloReceived) {
            Logger.i(TAG, "S&L [3]: CONNECTION-SUCCESS! (both isAppLaunched and isSyncHelloReceived are true");
            notifySuccess();
        } else {
            Logger.i(TAG, String.format("S&L [3]: STILL-CONNECTING! ... (isAppLaunched=%s isSyncHelloReceived=%s", launched, syncHelloReceived));
            if (this.callback != null ) {
                this.callback.onProgress(1, launched ? "launched" : "connected", 2);
            }
        }
    }

    public SyncLaunchConnectionExtension(SyncDeviceController delegate) {
        super(delegate);
    }

    @Override
    public void launchAndConnect2(HashMap<String, String> appLaunchData, final boolean reconnection, LaunchHandler.LaunchCallback dialogCallback) {
        super.launchAndConnect2(appLaunchData, reconnection, dialogCallback);

        // Read once and captured by both callbacks, so every log line of this attempt names the
        // same config.
        final SyncChannelConfig channelConfig = getSyncChannelConfig2();

        Logger.d(TAG, String.format("S&L [1]: STARTING sync connect on channel = %s ...", channelConfig));
        connectFromSync2(channelConfig, reconnection, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, String.format("S&L [1]: FAILED with sync connect on channel = %s", channelConfig));
                handleConnectionFailure(error);
            }

            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG,  String.format("S&L [1]: SUCCESS with sync connect on channel = %s", channelConfig));
                markSyncHelloReceived();
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.w(TAG, String.format("S&L [1]: DISCONNECTED with sync connect on channel = %s", channelConfig));
                handleScreenDisconnect(error);
            }
        });

        Logger.d(TAG, "S&L [2]: STARTING Launch apps ...");
        // Started right after the connect request, without waiting for its callback; the empty
        // onProgress below drops the delegate's launch progress.
        launchAppWithData(appLaunchData, reconnection, new LaunchHandler.LaunchCallback() {

            @Override
            public void onLaunched() {
                Logger.d(TAG, "S&L [2]: SUCCESS with launch app "+channelConfig);
                markLaunched();
            }

            @Override
            public void onProgress(int current, String step, int max) {

            }

            @Override
            public void onError(BelsarioError error) {
                Logger.w(TAG, "S&L [2]: FAILED with launch app "+channelConfig);
                handleLaunchFailure(error);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "S&L [2]: DISCONNECTED with launch app "+channelConfig);
                handleDisconnect(error);
            }
        });
    }

    @Override
    public void markLaunched() {
        // Super runs first so the flag and its metric are set before checkConnectionState reads
        // them.
        super.markLaunched();
        checkConnectionState();
    }

    @Override
    public void markSyncHelloReceived() {
        super.markSyncHelloReceived();
        checkConnectionState();
    }
}
