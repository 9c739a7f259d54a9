/*
 * Launches a TV web app through a WebOsServiceInstance built from the device's LG_WEBOS SSDP
 * service and the configured app store id. A launch wakes the TV, then launches the app with the
 * device id added to the parameters, reporting through one stored callback that is cleared after
 * its outcome. Pairing, install checks and each install-flow step are passed to a single facade
 * call, and install is marked allowed, retryable and cancelable.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.webos.WebOsServiceInstance;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LgWebOsBasicLauncher extends SyncDeviceController {

    private static final String TAG = "g";

    /**
     * Each launchAppWithData replaces this, and every launch outcome clears it, so a caller hears
     * at most once.
     */
    private LaunchHandler.LaunchCallback launchCallback;

    private WebOsServiceInstance webOsFacade;

    /**
     * Key under which launchWebApp adds the device id to the launch parameters.
     */
    private final String deviceIdParam = "deviceid";

    public LgWebOsBasicLauncher(Device d) {
        super(d);
        String id = d.getDeviceType().getConfig().mAppStoreId;

        SsdpInstance inst = (SsdpInstance) this.device.services.get(ServiceType.LG_WEBOS);
        // The cast requires the LG_WEBOS entry to be an SsdpInstance; an entry of another type
        // makes the constructor throw.
        this.webOsFacade = new WebOsServiceInstance(id, inst);
    }

    @Override
    public void confirmPairing(String pin, ICommandCallback<Boolean> callback) {
        webOsFacade.sendPin(pin, callback);
    }

    public void isAppRunning(ICommandCallback<Boolean> callback) {
        webOsFacade.checkCurrentApp(callback);
    }

    @Override
    public int getMinVolume() { return 1;}

    @Override
    public boolean launchAppWithData(final HashMap<String, String> launchData, boolean joinOnly,
                                     final LaunchHandler.LaunchCallback callback) {

        // joinOnly is not consulted here; every call wakes the TV and launches.
        this.launchCallback = callback;

        Logger.v(TAG, "Waking up TV");
        webOsFacade.wakeUpMouse(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAwake) {
                // Only isAwake true goes on to launch; false ends the launch with GENERIC_ERROR.
                if (isAwake) {
                    startLaunch(launchData);
                } else {
                    if (launchCallback != null) {
                        launchCallback.onError(BelsarioError.newError("GENERIC_ERROR", "App is not awake"));
                        launchCallback = null;
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (launchCallback != null) {
                    launchCallback.onError(error);
                    launchCallback = null;
                }
            }
        }, false);
        return true;
    }

    private void startLaunch(HashMap<String, String> launchParams) {
        launchWebApp(launchParams);
    }

    private void launchWebApp(HashMap<String, String> launchParams) {
        Logger.v(TAG, "Invoking launchWebApp ...");

        // A null map is replaced by a new one; a caller's map gets the deviceid entry added in
        // place, so {} becomes {"deviceid": device.deviceId}.
        if (launchParams == null) {
            launchParams = new HashMap<String, String>();
        }
        launchParams.put(deviceIdParam, device.deviceId);

        webOsFacade.launchApp(launchParams, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean launched) {
                // Success is reported on the facade's launch callback alone; the launched value is
                // not checked and no sync hello is awaited.
                Logger.v(TAG, "App launched, waiting for hello rsp");
                if (launchCallback != null) {
                    launchCallback.onLaunched();
                    launchCallback = null;
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (launchCallback != null) {
                    launchCallback.onError(error);
                    launchCallback = null;
                }
            }
        });
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        webOsFacade.register(callback);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        webOsFacade.isAppInstalled(callback);
    }

    @Override
    public boolean isInstallAllowed() {
        return true;
    }

    @Override
    public boolean isInstallRetryable() {
        return true;
    }

    @Override
    public boolean isInstallCancelable() {
        return true;
    }

    @Override
    public void launchAppStore2(ICommandCallback<Boolean> callback) {
        // The install steps map to single facade calls: launchAppStore2 runs checkAppRunning,
        // confirmAppInstall2 runs wakeUp, and pollAppInstalled2 runs sendSimpleCommand.
        webOsFacade.checkAppRunning(callback);
    }

    @Override
    public void confirmAppInstall2(ICommandCallback<Boolean> callback) {
        webOsFacade.wakeUp(callback);
    }

    @Override
    public void pollAppInstalled2(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Polling for app install success");
        webOsFacade.sendSimpleCommand(callback);
    }

    /**
     * The callback is never invoked, so a caller waiting on it gets no answer.
     */
    @Override
    public void cancelAppInstall2(ICommandCallback<Boolean> callback) {
        // Does nothing
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        // The sync channel uses createPubnubChannelConfig with "device_id".
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }
}
