/*
 * Controls a DIAL device through one DialApp, built in the constructor from the device type's DIAL
 * name and the device's DIAL service. That DialApp answers every call here: the running check,
 * launch, app store launch and install polling. A launch request first asks whether the app is
 * running. It launches only when the app is off and the caller did not ask for a check alone.
 * Results reach the caller through callbacks, while launchAppWithData returns true at once.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;

import tv.belsario.device.control.AppInstallController;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.core.protocol.dial.app.DialApp;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Base class for "Belsario-aware" DIAL devices.
 */
public class DialAppController extends SyncDeviceController implements AppInstallController {
    private final static String TAG = "c";

    /**
     * The single DialApp that every connect, launch and install method of this class calls; it is
     * set once in the constructor.
     */
    private DialApp launcher;

    public DialAppController(Device device) {
        super(device);

        String dialName = device.getDeviceType().getConfig().mDialName;
        // The service stored under ServiceType.DIAL must be an SsdpInstance, otherwise this cast
        // throws ClassCastException and no controller is built.
        SsdpInstance dialDevice = (SsdpInstance)device.services.get(ServiceType.DIAL);

        launcher = new DialApp(dialName, dialDevice);
    }


    /**
     * Sends the DIAL launch with params exactly as given, null included, and maps the outcome onto
     * the launch callback. The Boolean result is not inspected, so any success counts as launched.
     */
    private void doLaunch(HashMap<String, String> params, final LaunchHandler.LaunchCallback callback) {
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
    public void connect2(ICommandCallback<Boolean> callback) {
        // Connecting only asks whether the DIAL app is running, and the callback receives that
        // Boolean directly.
        launcher.isRunning(callback);
    }

    @Override
    public boolean launchAppWithData(HashMap<String, String> params, boolean checkOnly, LaunchHandler.LaunchCallback callback) {
        // These checks only log; null params or params without appid still go on to the running
        // check below.
        if (params == null) {
            Logger.v(TAG, "LaunchApp called with null params!");
        } else if (params.containsKey("appid")) {
            Logger.v(TAG, "LaunchApp called with params: appid=" + params.get("appid"));
        }

        // A running app gives onLaunched with no launch. A stopped app with checkOnly gives an
        // APP_NOT_RUNNING error, and a stopped app otherwise goes to doLaunch. A failed running
        // check is passed on as onError.
        launcher.isRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {
                    Logger.d(TAG, "App is already running");
                    callback.onLaunched();
                } else {
                    if (checkOnly) {
                        callback.onError(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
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
        // Installation is answered by launcher.checkRunning, so the callback gets that check's
        // result.
        launcher.checkRunning(callback);
    }

    @Override
    public void launchAppStore2(ICommandCallback<Boolean> callback) {
        launcher.launchAppStore(callback);
    }

    @Override
    public void pollAppInstalled2(ICommandCallback<Boolean> callback) {
        // Delegates to the DialApp; this class adds no timing or retry of its own.
        launcher.pollForInstall(callback);
    }
}
