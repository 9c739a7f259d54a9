/*
 * Replaces device launching in sender test mode. Instead of launching anything on a device,
 * launchAndConnect2 opens the sync channel, backed by a SenderTestResponder, and maps its
 * connection events onto the launch callback. The app id comes from ConfigManager, and the default
 * channel config is the factory's sender-test config.
 */
package tv.belsario.controller.dial;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.controller.client.sync.responders.sendertest.SenderTestResponder;
import tv.belsario.device.control.LaunchHandler.LaunchCallback;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.core.devices.model.Device;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.BelsarioError;

public class SenderTestClient extends SyncDeviceController {
    private static final String TAG = "SenderTestClient";

    private NetworkUtils networkUtils;
    private final ConfigManager configManager2;

    public SenderTestClient() {
        super(Device.createDefault());
        channel = new SenderTestResponder();
        configManager2 = ConfigManager.getInstance();
    }

    @VisibleForTesting
    SenderTestClient (@NonNull NetworkUtils networkUtils, @NonNull ConfigManager configManager) {
        super(null);
        channel = new SenderTestResponder();
        this.networkUtils = networkUtils;
        this.configManager2 = configManager;
    }

    @Override
    public void launchAndConnect2(HashMap<String, String> appURLParams, boolean connectWithExistingSession, final LaunchCallback launchCallback) {
        // Connection success maps to onLaunched, connection failure to onError and a later
        // disconnection to onFailure; with a null callback all three are dropped.
        connectFromSync2(getSyncChannelConfig2(), connectWithExistingSession, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                if (launchCallback != null) {
                    launchCallback.onLaunched();
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                if (launchCallback != null) {
                    launchCallback.onError(error);
                }
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                if (launchCallback != null) {
                    launchCallback.onFailure(error);
                }
            }
        });
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        return SyncChannelConfigFactory.createSenderTestChannelConfig("ext_ip:int_ip");
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public String getAppId() {
        // The app id is read from the config manager on every call, not cached here.
        return configManager2.getAppID();
    }

    @Override
    public String getChannelLabel() {
        return "SenderTestModeChannel";
    }
}
