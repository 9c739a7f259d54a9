/*
 * Controls a Fire TV device with two helpers: a DialApp for running checks, launches and install
 * polling, and a WhisperPlay install discovery for app store installs. Connect and reconnect both
 * just report whether the app is running. A launch checks that first and launches only when the
 * app is off and checkOnly is false, adding the device id to the launch params. An install starts
 * a fresh discovery and asks the first install service whose name matches the device to install
 * the configured app store id. It reports the outcome through AsyncManager.runOnUI.
 */
package tv.belsario.controller.dial;

import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.install.RemoteInstallService;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.core.protocol.dial.app.DialApp;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.ui.UiManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Fire TV version of DIAL controller.
 */


public class FireTvController extends SyncDeviceController {
    private final static String TAG = "a";

    /**
     * The single DialApp used for running checks, launches and install polling; it is set once in
     * the constructor.
     */
    private DialApp launcher;

    /**
     * The discovery started by the latest launchAppStore2 call, kept only so the next call can
     * stop it before starting its own.
     */
    private InstallDiscoveryController installDiscovery;

    public FireTvController(Device device) {
        super(device);

        String dialName = device.getDeviceType().getConfig().mDialName;
        // The service stored under ServiceType.DIAL must be an SsdpInstance, otherwise this cast
        // throws ClassCastException and no controller is built.
        SsdpInstance dialDevice = (SsdpInstance)device.services.get(ServiceType.DIAL);

        launcher = new DialApp(dialName, dialDevice);
    }

    private void doLaunch(HashMap<String, String> params, final LaunchHandler.LaunchCallback callback) {
        // A null map is replaced by an empty one so deviceid can always be added. A non-null map
        // is the caller's own, and it keeps the deviceid entry after this call.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("deviceid", device.deviceId);
        // The Boolean result is not inspected, so any success counts as launched.
        launcher.launch(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                callback.onLaunched();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                callback.onError(error);
            }
        });
    }

    ////////////////////////
    // CONNECT / RECONNECT
    ///////////////////////

    @Override
    public void connect2(final ICommandCallback<Boolean> callback) {
        // Connecting only asks whether the DIAL app is running, and the callback receives that
        // Boolean directly.
        launcher.isRunning(callback);
    }

    @Override
    public void reconnect(final ICommandCallback<Boolean> callback) {
        // Only checks whether the app is running; does not launch it
        connect2(callback);
    }

    ////////
    // LAUNCH
    ///////
    @Override
    public int getMinVolume() {
        return 1;
    }

    @Override
    public boolean launchAppWithData(final HashMap<String, String> params, final boolean checkOnly, final LaunchHandler.LaunchCallback callback) {
        // A running app gives onLaunched with no launch. A stopped app with checkOnly gives
        // APP_NOT_RUNNING, and a stopped app otherwise goes to doLaunch. A failed check is passed
        // on as onError.
        connect2(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(TAG, "App is already running");
                    callback.onLaunched();
                } else {
                    if (checkOnly) {
                        callback.onError(BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running"));
                        return;
                    }

                    Logger.d(TAG, "App is not running; launching it");
                    doLaunch(params, callback);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                callback.onError(error);
            }
        });

        // Launch is async so always return true
        return true;
    }

    ////////////////
    // INSTALL APP
    ///////////////

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // Installation status comes from launcher.checkRunning.
        launcher.checkRunning(callback);
    }

    /**
     * Builds a GENERIC_ERROR from the exception's localized message, or from a fixed text when the
     * exception is null. The callback is handed to AsyncManager.runOnUI rather than called
     * directly.
     */
    private void failWith(final ICommandCallback<Boolean> callback, final Exception exception) {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                String reason = (exception != null) ? exception.getLocalizedMessage() : "Unknown FireTV install discovery error";
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", reason));
            }
        });
    }

    /**
     * Reports success with true through AsyncManager.runOnUI, like failWith, rather than calling
     * the callback directly.
     */
    private void notifySuccess(final ICommandCallback<Boolean> callback) {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
    }

    @Override
    public void launchAppStore2(final ICommandCallback<Boolean> callback) {
        // Use whisper play install discovery controller and if we see this fire tv then it is ok to
        // initiate install.
        Logger.v(TAG, "Launching app store");
        // Stops the discovery from an earlier call so a repeated call does not leave it running
        // alongside the new one.
        if (installDiscovery != null) {
            installDiscovery.stop();
        }
        // Each call gets its own discovery, built with the application context from
        // BelsarioContext. The listener captures idc, so its stop calls hit this call's discovery
        // even after a later call has replaced the field.
        final InstallDiscoveryController idc = new InstallDiscoveryController(BelsarioContext.getInstance().getAppContext());
        installDiscovery = idc;
        // A per-call guard: compareAndSet lets only the first matching service start an install.
        // If the same device is reported twice, the second report finds installing already true
        // and is ignored.
        final AtomicBoolean installing = new AtomicBoolean(false);
        InstallDiscoveryController.IInstallDiscoveryListener dl = new InstallDiscoveryController.IInstallDiscoveryListener() {
            @Override
            public void installServiceDiscovered(RemoteInstallService installService) {
                Logger.d(TAG,"Found RemoteInstallService for:" + installService.getName());
                // The service name is compared to device.name ignoring case; services for other
                // devices are only logged.
                if ( device.name.equalsIgnoreCase(installService.getName()) && installing.compareAndSet(false, true)) {
                    // The device type config's mAppStoreId is passed as the ASIN, and the result
                    // arrives later in futureIsNow.
                    installService.installByASIN(device.getDeviceType().getConfig().mAppStoreId)
                            .getAsync(new RemoteInstallService.FutureListener<Void>() {
                        @Override
                        public void futureIsNow(Future<Void> future) {
                            // Discovery is stopped before the result is read, so it ends whether
                            // the install succeeded or failed.
                            idc.stop();
                            try {
                                // get() on the finished future rethrows an install failure as
                                // ExecutionException, which is how failure is detected here.
                                future.get();
                                // Success...app is now installed.
                                notifySuccess(callback);
                            } catch(InterruptedException ex) {
                                failWith(callback, ex);
                                Logger.e(TAG, "InterruptedException " + ex.getMessage());
                            } catch(ExecutionException ex) {
                                failWith(callback, ex);
                                Logger.e(TAG, "ExecutionException: " + ex.getMessage());
                            }
                        }
                    } );
                }
            }

            @Override
            public void installServiceLost(RemoteInstallService p0) {

            }

            @Override
            public void discoveryFailure() {
                // Stops this call's discovery and reports a generic failure through failWith.
                idc.stop();
                failWith(callback, new Exception("WhisperPlay Discovery failure"));
            }
        };
        // Discovery is started once per call; a previous discovery is stopped first, and this one
        // stops once the install finishes or discovery fails.
        idc.start(dl);
    }


    /**
     * Reports success at once, whether or not the install started by launchAppStore2 has finished.
     */
    @Override
    public void confirmAppInstall2(ICommandCallback<Boolean> callback) {
        // No need for anything here, this is completed in our launchAppStore sequence
        callback.onSuccess(Boolean.TRUE);
    }

    @Override
    public boolean isInstallRetryable() {
        return true;
    }

    @Override
    public void cancelAppInstall2(ICommandCallback<Boolean> callback) {
        // Nothing
    }

    @Override
    public void pollAppInstalled2(ICommandCallback<Boolean> callback) {
        // Delegates install polling to the DialApp.
        launcher.pollForInstall(callback);
    }

    ////////////
    // MISC
    ///////////
    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        // The channel type is read from the current layouts config each time this is called.
        // DEVICE_ID gives a PubNub channel config built with "device_id", and any other type, null
        // included, uses the inherited default.
        LayoutsConfig.FireTVChannelType channelType = UiManager.getInstance().getLayoutsConfig().getFireTVChannelType();

        if (LayoutsConfig.FireTVChannelType.DEVICE_ID == channelType) {
            return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
        } else {
            return super.createDefaultChannelConfig();
        }
    }
}
