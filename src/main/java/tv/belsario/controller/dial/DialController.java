/*
 * Drives a DIAL device through one DialApp, built in the constructor from the device type's DIAL
 * name and the device's DIAL service. Connecting only reports whether the app is running.
 * Launching sends a DIAL launch straight away, with no running check, and reports the outcome
 * through the launch callback while returning true at once. App store launch, install checks and
 * install polling are handed to the same DialApp.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;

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
 * Generic controller for DIAL devices.  Implements the DIAL-specific connection logic.
 */
public class DialController extends SyncDeviceController {
    private final static String TAG = "b";

    /**
     * The single DialApp used by every connect, launch and install call here; it is set once in
     * the constructor.
     */
    private DialApp launcher;

    public DialController(Device device) {
        super(device);

        String dialName = device.getDeviceType().getConfig().mDialName;
        // The service stored under ServiceType.DIAL must be an SsdpInstance, otherwise this cast
        // throws ClassCastException and no controller is built.
        SsdpInstance dialDevice = (SsdpInstance)device.services.get(ServiceType.DIAL);

        launcher = new DialApp(dialName, dialDevice);
    }

    ////////////////////////
    // CONNECT / RECONNECT
    ///////////////////////

    @Override
    public void connect2(ICommandCallback<Boolean> callback) {
        // The callback receives launcher.isRunning's Boolean as the connect result.
        launcher.isRunning(callback);
    }

    @Override
    public void reconnect(ICommandCallback<Boolean> callback) {
        // Default:
        // Doing nothing ...
    }

    ////////
    // LAUNCH
    ///////

    @Override
    public int getMinVolume() {
        return 1;
    }

    @Override
    public boolean launchAppWithData(HashMap<String, String> params, boolean checkOnly, final LaunchHandler.LaunchCallback callback) {
        // The launch is sent every time: checkOnly is not read here, and params go to the DialApp
        // as given. The Boolean result is not inspected, so any success becomes onLaunched.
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

        // DIAL launch is async
        return true;
    }

    ////////////////
    // INSTALL APP
    ///////////////

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // Installation status comes from launcher.checkRunning rather than a separate install
        // query.
        launcher.checkRunning(callback);
    }

    @Override
    public void launchAppStore2(ICommandCallback<Boolean> callback) {
        // The app store launch is handled entirely by the DialApp.
        launcher.launchAppStore(callback);
    }

    @Override
    public void confirmAppInstall2(ICommandCallback<Boolean> callback) {
        // No-op
    }

    @Override
    public void cancelAppInstall2(ICommandCallback<Boolean> callback) {
        // No-op
    }

    @Override
    public void pollAppInstalled2(ICommandCallback<Boolean> callback) {
        // Delegates to the DialApp; this class adds no timing or retry of its own.
        launcher.pollForInstall(callback);
    }
}
