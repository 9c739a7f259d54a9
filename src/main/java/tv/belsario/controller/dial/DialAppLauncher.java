/*
 * Drives an app on an SSDP-discovered device through two endpoints built from its MEDIA_RENDERER
 * service: a DialApp client handles launching, running checks and install polling, and a
 * UdapClient handles the app store, install confirmation and PIN pairing. A launch first asks DIAL
 * whether the app runs, then reports success at once, refuses a join-only request, or issues a
 * DIAL launch. Outcomes reach callers only through asynchronous callbacks, and launchAppWithData
 * returns true before any of them fires.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.core.protocol.dial.app.DialApp;
import tv.belsario.device.control.protocol.udap.UdapClient;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialAppLauncher extends SyncDeviceController {

    private static final String TAG = "e";

    private DialApp dialLauncher;
    private UdapClient appStoreLauncher;

    /**
     * The single %s is filled in the constructor with the renderer's IP address, giving the DIAL
     * control URL for dialInst.
     */
    private final String dialUrlFormat = "http://%s:56789/apps/";
    private final long timeoutMs = 7000;

    public DialAppLauncher(Device d) {

        super(d);
        // The constructor relies on the device holding a MEDIA_RENDERER entry of type
        // SsdpInstance; an entry of another type makes this cast throw.
        SsdpInstance inst = (SsdpInstance) this.device.services.get(ServiceType.MEDIA_RENDERER);

        // Each endpoint gets its own SsdpInstance built from the renderer instance, then its
        // serviceType (and for DIAL its controlUrl) is set to match the protocol it serves.
        SsdpInstance dialInst = new SsdpInstance(inst);
        dialInst.serviceType = ServiceType.DIAL;
        dialInst.controlUrl = String.format(dialUrlFormat, dialInst.ipAddress);
        SsdpInstance udapInst = new SsdpInstance(inst);
        udapInst.serviceType = ServiceType.UDAP;

        // The DIAL client is named by the config's mDialName, while the UDAP client is keyed by
        // mAppStoreId; both come from the device type's config.
        ScreenDeviceConfig config = this.device.getDeviceType().getConfig();
        this.dialLauncher = new DialApp(config.mDialName, dialInst);
        this.appStoreLauncher = new UdapClient(config.mAppStoreId, udapInst);
    }

    @Override
    public int getMinVolume() { return 1;}

    /**
     * Maps the DIAL launch result onto the launch callback: true becomes onLaunched, false becomes
     * an APP_NOT_RUNNING error, and a launch failure passes its error through unchanged. A null
     * callback is allowed and drops the outcome.
     */
    private void launchDialApp(final HashMap<String, String> launchData,
                               final LaunchHandler.LaunchCallback callback) {
        this.dialLauncher.launch(launchData, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean launched) {
                if (launched) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    if (callback != null) {
                        callback.onLaunched();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(BelsarioError.newError("APP_NOT_RUNNING", "DIAL error launching app"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void launchAppStore2(final ICommandCallback<Boolean> callback) {

        this.appStoreLauncher.launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean launched) {
                // Report success after a delay
                AsyncManager.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(Boolean.TRUE);
                    }
                }, 7000);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Launch app store failed!");
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // isAppInstalled is answered by checkRunning, while isAppRunning below uses isRunning;
        // both hand the caller's callback straight to the DIAL client.
        this.dialLauncher.checkRunning(callback);
    }

    @Override
    public void confirmAppInstall2(ICommandCallback<Boolean> callback) {
        this.appStoreLauncher.confirmAppInstall(callback);
    }

    public void isAppRunning(ICommandCallback<Boolean> callback) {
        this.dialLauncher.isRunning(callback);
    }

    @Override
    public void pollAppInstalled2(ICommandCallback<Boolean> callback) {
        this.dialLauncher.pollForInstall(callback);
    }

    @Override
    public boolean launchAppWithData(final HashMap<String, String> launchData,
                                     final boolean joinOnly,
                                     final LaunchHandler.LaunchCallback callback) {
        // Trace of the decision: running true gives onLaunched without relaunching; running false
        // with joinOnly true gives an APP_NOT_RUNNING error; running false with joinOnly false
        // calls launchDialApp. A failed running check ends the launch with that error.
        this.dialLauncher.isRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean running) {
                if (running) {
                    if (callback != null)
                        callback.onLaunched();
                } else {
                    if (joinOnly) {
                        if (callback != null)
                            callback.onError(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                    } else {
                        launchDialApp(launchData, callback);
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null)
                    callback.onError(error);
            }
        });
        // Always true; the real outcome reaches only the callback.
        return true;
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        // Pairing goes through the UDAP client: checkPairing calls requestPairing, and
        // confirmPairing later passes the PIN to sendPin.
        this.appStoreLauncher.requestPairing(callback);
    }

    @Override
    public void confirmPairing(String pin, ICommandCallback<Boolean> callback) {
        this.appStoreLauncher.sendPin(pin, callback);
    }
}
