/*
 * Keeps one set of device scanners and moves them between ACTIVE, PASSIVE and STOPPED, recording
 * the mode in DeviceScanner.currentMode. init registers an activity tracker, restarts the worker
 * thread and builds the scanner map. onWifiActive then resets state, queues INIT and starts ACTIVE
 * scanning with a 10 s fall-back to PASSIVE. Lifecycle changes from the tracker and the delayed
 * tasks on the handler all go through setScanMode, and the scanning flag makes starting and
 * stopping scanners idempotent. The GCAST scanner may join later and catches up to the current
 * mode.
 */
package tv.belsario.discovery.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.discovery.scanner.DeviceScanner;
import tv.belsario.discovery.scanner.DeviceScanner.ScanMode;
import tv.belsario.discovery.scanner.ScannerType;
import tv.belsario.discovery.scanner.TestScanner;
import tv.belsario.cast.gcast.GCastScanner;
import tv.belsario.cast.mdns.MdnsScanner;
import tv.belsario.core.discovery.scanner.msf.MsfScanner;
import tv.belsario.core.discovery.scanner.ssdp.SsdpScanner;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * DiscoveryManager owns the device scanners and switches them between the scan modes.
 */
public class DiscoveryManager {

    public static final String TAG = "b";

    /**
     * Created lazily by getInstance and reused afterwards; the private constructor leaves
     * getInstance as the only way to obtain it.
     */
    public static DiscoveryManager instance;

    private Application application;
    /**
     * A concurrent map, so the GCAST scanner can be put from the config-fetch callback while
     * startScanning or stopScanning iterate the values, without a ConcurrentModificationException.
     */
    private Map<ScannerType, DeviceScanner> scanners;

    private ActivityTracker activityTracker;

    /**
     * True while the single delayed stop runnable from onActivityStopped is posted, so a second
     * stop does not post another one.
     */
    private boolean stopPending = false;
    /**
     * True while passiveTimeoutTask is posted on the handler; initGcastScanner also reads it to
     * choose PASSIVE for a late GCAST scanner.
     */
    private boolean passivePending = false;

    // Flag to track scanning
    public boolean scanning = false;

    public Context context;
    private boolean unusedFlag = false;

    // Performance Testing purpose
    public long wifiActiveTime = -1;
    public long sdkActiveTime = -1;
    /**
     * Set by onWifiActive so that later unforced setScanMode calls, such as the passive timeout,
     * are not forced to STOPPED before BelsarioContext reports active.
     */
    public boolean sdkActive = false;
    public long firstSeenTime = -1;
    public long lastSeenTime = -1;
    /**
     * Resumed minus paused activities. onActivityStopped sets it to -1 when the last one stops,
     * and both onActivityResumed and the delayed stop read -1 as the app being in the background.
     */
    private volatile int activityCount = 0;

    private DiscoveryManager() {}

    public static DiscoveryManager getInstance() {
        if (instance == null)
            instance = new DiscoveryManager();
        return instance;
    }

    /**
     * Logs the shared scan mode and both pending flags at verbose level; called around mode
     * changes and lifecycle events.
     */
    private void logState(String msg) {
        Logger.v(TAG, msg);
        Logger.v(TAG, "---------------------------------");
        Logger.v(TAG, "Device Manager");
        Logger.v(TAG, "---------------------------------");
        Logger.v(TAG, "Scanning MODE       : " + DeviceScanner.currentMode.toString());
        Logger.v(TAG, "Runnable to PASSIVE : " + passivePending);
        Logger.v(TAG, "Runnable to STOP    : " + stopPending);
        Logger.v(TAG, "---------------------------------");
    }

    /**
     * Replaces the scanner map on each call. A suspended context gets only the TEST scanner;
     * otherwise SSDP and MSF are added now, and GCAST either now or once config reports ACTIVE.
     * context must already be set, as init does.
     */
    private void initScanners() {
        scanners = new ConcurrentHashMap<ScannerType, DeviceScanner>();

        if(BelsarioContext.getInstance().isSuspended()) {
            Logger.i(TAG, "Setting up test scanner ...");
            scanners.put(ScannerType.TEST, TestScanner.getInstance());
        } else {

            scanners.put(ScannerType.SSDP, SsdpScanner.getInstance(context));

            scanners.put(ScannerType.MSF, MsfScanner.getInstance(context));

            initGcastWhenActive();
        }
    }

    /**
     * On API level 21 and above, adds an MDNS scanner for AIRPLAY, TIVO and VIZIOCAST; below 21
     * nothing is added.
     */
    private void initMdnsScanner() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            MdnsScanner mdnsScanner = MdnsScanner.getInstance(context);
            mdnsScanner.addServiceTypes(ServiceType.AIRPLAY, ServiceType.TIVO, ServiceType.VIZIOCAST);
            scanners.put(ScannerType.MDNS, mdnsScanner);
        }
    }

    /**
     * If config is not yet in active mode, the GCAST scanner is added only when a later fetch
     * reports SDKMode.ACTIVE; another mode or a failed fetch adds nothing.
     */
    private void initGcastWhenActive() {

        if (ConfigManager.getInstance().isActiveMode()) {
            initGcastScanner();
        } else {
            // Wait for active mode to setup scanner
            ConfigManager.getInstance().addConfigFetchCallback(new ICommandCallback<SDKMode>() {

                @Override
                public void onSuccess(SDKMode sdkMode) {
                    onConfigFetched(sdkMode);
                }

                @Override
                public void onFailure(BelsarioError belsarioError) {

                }

                public void onConfigFetched(SDKMode sdkMode) {
                    if (SDKMode.ACTIVE == sdkMode) {
                        initGcastScanner();
                    }
                }
            });
        }

    }

    /**
     * No scanner is created when the Chromecast app id is null or empty.
     */
    private void initGcastScanner() {
        String GCAST_APP_ID = DeviceType.CHROMECAST.getConfig().mAppStoreId;

        if (!TextUtils.isEmpty(GCAST_APP_ID)) {
            GCastScanner gcastScanner = GCastScanner.getInstance(context, GCAST_APP_ID);
            // The late scanner joins the current state: scanning gives ACTIVE, otherwise a pending
            // passive timeout gives PASSIVE, otherwise STOPPED. For example, if it is added while
            // scanning is true, the mode is ACTIVE and onWifiActive and startScan are called on
            // it, because it missed the loops in onWifiActive and startScanning.
            DeviceScanner.ScanMode appliedMode = ScanMode.STOPPED;
            if (scanning) {
                appliedMode = ScanMode.ACTIVE;
            } else if (passivePending){
                appliedMode = ScanMode.PASSIVE;
            }
            GCastScanner.setMode(appliedMode);
            if (appliedMode != ScanMode.STOPPED) {
                gcastScanner.onWifiActive();
                gcastScanner.startScan();
            }
            scanners.put(ScannerType.GCAST, gcastScanner);
        }
    }

    /**
     * Starts every scanner in the map once. When scanning is already true it does nothing, so
     * switching between ACTIVE and PASSIVE needs stopScanning first if the scanners are to
     * restart.
     */
    private void startScanning() {
        if (!scanning) {
            Logger.d(TAG, "Starting scan");
            for (DeviceScanner scanner : scanners.values()) {
                scanner.startScan();
            }
            scanning = true;
        }
    }

    /**
     * Stops every scanner and clears scanning; does nothing when not scanning.
     */
    private void stopScanning() {
        if (scanning) {
            Logger.d(TAG, "Stopping scan");
            for (DeviceScanner scanner : scanners.values()) {
                scanner.stopScan();
            }
            scanning = false;
        }
    }



    /**
     * Must run before the mode methods, which use scanners and context. The tracker is registered
     * only once across repeated calls, while the worker is restarted and the scanner map rebuilt
     * on every call. This method does not start scanning.
     */
    public void init(Application app) {

        logState("In DiscoveryManager init");

        application = app;
        context = application.getApplicationContext();

        if (activityTracker == null) {
            activityTracker = new ActivityTracker();
            app.registerActivityLifecycleCallbacks(activityTracker);
        }

        WorkerThread.restart();

        initScanners();

    }

    public void setScanMode(DeviceScanner.ScanMode mode) {
        setScanMode(mode, false, false);
    }

    public void setScanMode(DeviceScanner.ScanMode mode, boolean shouldTimeoutToPassive){
        setScanMode(mode, shouldTimeoutToPassive, false);
    }

    /**
     * Changes the scan mode. Unless forceLevelChange is set, the mode falls back to STOPPED
     * while the SDK is inactive.
     */
    public void setScanMode(DeviceScanner.ScanMode mode, boolean shouldTimeoutToPassive, boolean forceLevelChange){
        logState("[REQUEST to CHANGE SCAN MODE] mode=" + mode.toString() + " with timeout=" + shouldTimeoutToPassive + " | SDK =" + BelsarioContext.getInstance().isActive());

        // An unforced request becomes STOPPED when neither the Wi-Fi flag sdkActive nor
        // BelsarioContext is active.
        if (!forceLevelChange) {
            if (!sdkActive && !BelsarioContext.getInstance().isActive()) {
                Logger.v(TAG, "Resetting state to stopped because SDK is inactive");
                mode = ScanMode.STOPPED;
            }
        }

        // Now insert state machine to execute the above decided condition
        switch (mode){

            case ACTIVE:

                // Scanning needs to be started if it wasn't started
                if (DeviceScanner.currentMode != ScanMode.ACTIVE) {

                    // PASSIVE already has scanning set to true, so without this stop startScanning
                    // would skip and the scanners would not restart under ACTIVE.
                    if (DeviceScanner.currentMode == ScanMode.PASSIVE) {
                        Logger.d(TAG, "Force stopping PASSIVE mode");
                        stopScanning();
                    }

                    Logger.d(TAG, "Changing to ACTIVE mode");
                    DeviceScanner.setMode(ScanMode.ACTIVE);
                    startScanning();
                }

                // Acts only when the request differs from what is pending, so repeated timed
                // ACTIVE calls post a single task. For example, a timeout request with nothing
                // pending posts a 10000 ms task; a second one changes nothing; a request without
                // timeout removes the task.
                if (shouldTimeoutToPassive != passivePending) {
                    // Passive mode requested - just wait till the timeout expires and move to passive state
                    if (shouldTimeoutToPassive) {
                        handler.postDelayed(passiveTimeoutTask, 10000L);
                        passivePending = true;
                        Logger.v(TAG, "Set 10 secs timeout to go to passive state");
                    } else {
                        handler.removeCallbacks(passiveTimeoutTask);
                        passivePending = false;
                        Logger.v(TAG, "Removed timeout to go to passive state");
                    }
                }

                break;

            case PASSIVE:

                if (DeviceScanner.currentMode != ScanMode.PASSIVE) {

                    DeviceScanner.setMode(ScanMode.PASSIVE);
                    // Coming from ACTIVE, scanning is already true, so this does nothing and the
                    // scanners keep running while only the shared mode changes; coming from
                    // STOPPED, it starts them.
                    startScanning();
                }

                // Entering PASSIVE directly cancels any pending timeout, which would otherwise
                // call back into this method.
                handler.removeCallbacks(passiveTimeoutTask);
                passivePending = false;

                break;

            case STOPPED:

                stopScanning();

                handler.removeCallbacks(passiveTimeoutTask);
                passivePending = false;

                DeviceScanner.setMode(ScanMode.STOPPED);

                break;

            // Catch any new addition of mode types
            default:
                // SUSPENDED lands here and leaves the mode unchanged.
                Logger.e(TAG, "Unexpected scan mode!");

        }

        logState("[UPDATED SCAN MODE]");
    }

    /**
     * Resets through onSdkInactive first, so UNINIT is queued before INIT and the worker, which
     * takes commands in order, runs uninit before init. Each scanner then gets onWifiActive, and
     * ACTIVE is forced past the inactive check with a timeout to PASSIVE.
     */
    public void onWifiActive(){

        // Let's reset first
        onSdkInactive();

        Logger.v("PerformanceTesting", "onWifiActive");
        wifiActiveTime = System.currentTimeMillis();
        logState("In onWifiActive");

        sdkActive = true;

        CommandQueue.queueInit();

        for (DeviceScanner scanner : scanners.values()) {
            scanner.onWifiActive();
        }

        setScanMode(ScanMode.ACTIVE, true, true);
    }

    public void onSdkActive(){
        Logger.v("PerformanceTesting", "onSDKActive");
        // Clears the Wi-Fi grace flag, so later mode changes depend on BelsarioContext.isActive().
        sdkActive = false;
        sdkActiveTime = System.currentTimeMillis();
        MetricsLogger.logDeviceDiscoveryStarted();
        // Queued, so the push runs on the worker after any INIT and updates that were already
        // queued.
        CommandQueue.queuePushEarlyDevices();
    }

    /**
     * Clears the Wi-Fi flag before switching to STOPPED, queues UNINIT, and resets both timestamps
     * to -1.
     */
    public void onSdkInactive(){

        logState("In onSDKInactive");

        sdkActive = false;

        setScanMode(ScanMode.STOPPED, false, false);

        stopScanning();

        CommandQueue.queueUninit();

        sdkActiveTime = -1;
        wifiActiveTime = -1;
    }

    /**
     * Built as part of the instance, so it is bound to the Looper of the thread that makes the
     * first getInstance call; Android's Handler() throws if that thread has no Looper.
     */
    private Handler handler = new Handler();

    /**
     * Posted by a timed ACTIVE request. After 10 s it moves to PASSIVE, unforced, so the result is
     * STOPPED if the SDK has gone inactive in the meantime.
     */
    private Runnable passiveTimeoutTask = new Runnable() {
        @Override
        public void run() {

            setScanMode(ScanMode.PASSIVE);
            passivePending = false;
        }
    };

    /**
     * Counts foreground activities so scanning stops after the app leaves the foreground and
     * restarts when the app returns.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.d(TAG, "ActivityCreated : " + activity.getComponentName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.d(TAG, "ActivityDestroyed : " + activity.getComponentName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.d(TAG, "ActivityPaused : " + activity.getComponentName());
            Logger.d(TAG, "ActivityPaused counter = " + activityCount);
            activityCount--;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.d(TAG, "ActivityResumed : " + activity.getComponentName());
            Logger.d(TAG, "ActivityResumed :" + activityCount);
            // Runs only after the last activity stopped (count -1). For example, one activity
            // stops: the count goes from 0 to -1 and a stop is posted for 1 s. Another activity
            // resumes within that time: the count goes to 0, ACTIVE is requested, and the count
            // becomes 1, so the delayed check sees 1 and does not stop.
            if (activityCount < 0) {
                // At least one activity is being added to clear the decks
                activityCount = 0;
                Logger.d(TAG, "Starting scan after resuming");
                setScanMode(ScanMode.ACTIVE, true);
            }
            activityCount++;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.d(TAG, "ActivityStarted : " + activity.getComponentName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.d(TAG, "ActivityStopped : " + activity.getComponentName());
            Logger.d(TAG, "ActivityStopped counter = " + activityCount);
            if (activityCount == 0) {
                // The last visible activity stopped
                activityCount = -1;
                // When a stop is already posted, no second one is posted. Stop at -1, resume to 1,
                // pause to 0, stop to -1 again: the first runnable still fires at its time and
                // stops.
                if (!stopPending) {
                    stopPending = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopPending = false;
                            // Stop only if no activity has resumed in the meantime
                            if (activityCount < 0) {
                                Logger.d(TAG, "Stopping scan");
                                setScanMode(ScanMode.STOPPED);
                            }
                        }
                    }, 1000);
                }
            }
        }
    }
}
