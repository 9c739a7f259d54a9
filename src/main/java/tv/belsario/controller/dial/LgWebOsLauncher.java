/*
 * Launches a TV web app through a WebOsServiceInstance and asks the TV for its OS version at
 * construction to choose the pairing protocol version. When the web app host already runs,
 * SyncPollTask checks the sync channel once per second and declares success on CONNECTED, or
 * launches again after four waiting rounds. Join-only requests are refused at once. Launch
 * outcomes go to one stored launchCallback, which most paths clear after reporting.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tv.belsario.ui.support.Version;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.webos.WebOsServiceInstance;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
 * LG WebOS device launcher: wakes up the TV, then launches the web app or, if it is
 * already running, waits for the sync hello before declaring success.
 */
public class LgWebOsLauncher extends SyncDeviceController {

    // Default value for prompting 8 digit PIN display
    private static final String defaultPairingVersion = "4.1.0";

    private static final String TAG = "f";

    private LaunchHandler.LaunchCallback launchCallback;

    private WebOsServiceInstance webOsFacade;

    /**
     * Stays null until the hello reply arrives, and becomes "" when the reply lacks
     * payload.deviceOSVersion.
     */
    private String webOsVersion;

    public LgWebOsLauncher(Device d) {
        super(d);
        String id = d.getDeviceType().getConfig().mAppStoreId;
        SsdpInstance inst = (SsdpInstance) this.device.services.get(ServiceType.LG_WEBOS);

        this.webOsFacade = new WebOsServiceInstance(id, inst);

        // The version request is asynchronous, so getProtocolVersion can run before webOsVersion
        // is set.
        requestOsVersion();
    }

    @Override
    public void confirmPairing(String pin, ICommandCallback<Boolean> callback) {
        this.webOsFacade.sendPin(pin, callback);
    }

    public void isAppRunning(ICommandCallback<Boolean> callback) {
        this.webOsFacade.checkCurrentApp(callback);
    }

    @Override
    public int getMinVolume() { return 0; }

    @Override
    public void reconnect(ICommandCallback<Boolean> callback) {
        // Uses the same web-app-host check that a launch uses to decide between waiting for sync
        // and launching.
        this.webOsFacade.checkWebAppHost(callback);
    }

    @Override
    public int getProtocolVersion() {
        // Returns 8 when Version.isVersionAtLeast accepts the TV version against the minimum; a
        // rejected version, or an IllegalArgumentException, which is logged, falls back to the
        // base protocol version.
        try {
            boolean valid = Version.isVersionAtLeast(this.webOsVersion, getPinMinVersion());
            if (valid) {
                return 8;
            }
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG, ex.getMessage());
        }

        return super.getProtocolVersion();
    }

    private String getPinMinVersion() {
        String minVersion = defaultPairingVersion;
        // The system config value wins; any exception while reading it keeps
        // defaultPairingVersion.
        try {
            minVersion = ConfigManager.getInstance().getSystemConfig().getLGWebOSVersionFor8DigitPinCode();
        }catch(Exception ignored){
            // fall back to the default version
        }
        Logger.v(TAG, String.format(Locale.US,"Using version %s as minimum for 8 digit pairing", minVersion));
        return minVersion;
    }

    /**
     * Scheduled every 1000 ms from time zero: runs at 0, 1, 2 and 3 s raise waitRound to 4 while
     * the channel is not CONNECTED, and the run at 4 s sees waitRound >= 4 and relaunches. A run
     * that sees CONNECTED reports success instead.
     */
    private final class SyncPollTask extends TimerTask {
        private final int maxRounds = 4;
        private int waitRound;
        Timer timer;
        /**
         * Once set, any further run returns at once, so neither relaunch nor success can happen
         * twice.
         */
        private boolean finished;
        private HashMap<String, String> launchParams;

        public SyncPollTask(Timer t, HashMap<String, String> params) {
            waitRound = 0;
            this.timer = t;
            this.finished = false;
            this.launchParams = params;
        }

        @Override
        public void run() {
            if (finished) {
                return;
            }

            // Only CONNECTED counts as the sync hello; every other state means keep waiting.
            if (channel.getConnectionState() != SyncChannel.ConnectionState.CONNECTED) {

                // We do not yet know based on sync status channel

                if (waitRound >= maxRounds) {

                    // Timer expired, launch again ...
                    Logger.v(TAG, "Timer expired. Terminating current app ...");
                    finished = true;
                    this.timer.cancel();
                    // Relaunches with the same parameters even though the host check reported the
                    // app as running.
                    launchWebApp(launchParams);

                } else {
                    waitRound++;
                    Logger.v(TAG, "No sync hello yet, starting wait round = " + waitRound + "(" + maxRounds + ")");
                }

                return;
            }

            // If we got hello from server side channel, we know web app start success.
            Logger.v(TAG, "Declaring app launch success because we got sync hello");
            finished = true;
            this.timer.cancel();
            // Success clears the callback so a later outcome cannot report to it.
            if (launchCallback != null) {
                launchCallback.onLaunched();
                launchCallback = null;
            }
        }

    }

    @Override
    public boolean launchAppWithData(final HashMap<String, String> launchData, boolean joinOnly, final LaunchHandler.LaunchCallback callback) {

        // Refused before waking the TV and without storing the callback, so any callback held from
        // an earlier launch stays in place.
        if (joinOnly) {
            if (callback != null)
                callback.onError(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
            return true;
        }

        this.launchCallback = callback;

        Logger.v(TAG, "Waking up TV");
        this.webOsFacade.wakeUpMouse(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAwake) {

                Logger.v(TAG, "Wake up onSuccess(): isAwake = " + isAwake);
                if (isAwake) {
                    checkAppRunning(launchData);
                } else {
                    if (launchCallback != null) {
                        launchCallback.onError(BelsarioError.newError("GENERIC_ERROR", "App is not awake"));
                        launchCallback = null;
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Wake up onFailure()");
                if (launchCallback != null) {
                    launchCallback.onError(error);
                    launchCallback = null;
                }
            }
        }, false);
        return true;
    }

    private void checkAppRunning(final HashMap<String, String> launchParams) {

        Logger.v(TAG, "Checking if app is running");
        this.webOsFacade.checkWebAppHost(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

                Logger.v(TAG, "IsWebAppRunning response=" + result);
                // true starts the sync wait and false launches the app; a failed check reports its
                // error and clears the callback.
                if (result) {
                    Logger.v(TAG, "App seems to be already running. Checking sync ...");
                    startSyncWait(launchParams);
                } else {
                    Logger.v(TAG, "App is not running. Launching it ...");
                    launchWebApp(launchParams);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Call to check current running app failed!");
                if (launchCallback != null) {
                    launchCallback.onError(error);
                    launchCallback = null;
                }
            }
        });
    }

    private void launchWebApp(HashMap<String, String> launchParams) {

        Logger.v(TAG, "Invoking launchWebApp ...");

        // A null map is replaced by a new one; otherwise the caller's map gets "deviceid" added in
        // place.
        if (launchParams == null) {
            launchParams = new HashMap<String, String>();
        }
        launchParams.put("deviceid", device.deviceId);

        this.webOsFacade.launchWebApp(launchParams, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean launched) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                // Unlike the other paths, neither outcome here clears launchCallback.
                if (launchCallback != null)
                    launchCallback.onLaunched();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (launchCallback != null) {
                    launchCallback.onError(error);
                }
            }
        });
    }

    private void startSyncWait(HashMap<String, String> launchParams) {
        Logger.v(TAG, "Launching timer to check sync");
        // Each wait gets its own Timer, which the task cancels itself when it succeeds or gives
        // up.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new SyncPollTask(timer, launchParams), 0, 1000);
    }

    private void requestOsVersion() {
        this.webOsFacade.sendHello(new ICommandCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject rsp) {
                String msg;

                if (rsp != null) {
                    webOsVersion = parseOsVersion(rsp);
                    msg = "Requested LG WebOS version: " + webOsVersion;
                } else  {
                    msg = "Error requesting LG WebOS version: empty response";
                }
                Logger.e(TAG, msg);
            }

            @Override
            public void onFailure(BelsarioError error) {
                String msg = ( error != null ? error.getLocalizedMessage() : "Unknown error");
                Logger.e(TAG, "Failure requesting LG WebOS version: " + msg);
            }
        });
    }

    private String parseOsVersion(JSONObject message) {
        String osVersion = "";
        // optJSONObject and optString return null and "" for missing keys, so a reply without
        // payload or deviceOSVersion yields ""; {"payload":{"deviceOSVersion":"4.4.0"}} yields
        // "4.4.0".
        JSONObject payload = message.optJSONObject("payload");
        if (payload != null) {
            osVersion = payload.optString("deviceOSVersion");
        }
        return osVersion;
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        this.webOsFacade.register(callback);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // Always reports installed without asking the TV.
        callback.onSuccess(Boolean.TRUE);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }
}
