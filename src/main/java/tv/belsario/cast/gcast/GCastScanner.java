/*
 * Tracks Cast receivers through the support MediaRouter. A route callback turns added and changed
 * routes into device updates on the CommandQueue, and turns removed routes into delayed removals.
 * Each removal is a PruneTask posted to a private HandlerThread for ten seconds. If the same
 * deviceId shows up again first, updateDevice cancels the task and drops it. startScan and
 * stopScan register and unregister the callback on the UI thread, and they resume or pause the
 * pending removals along with it. One instance is kept in a static field and handed out by
 * getInstance.
 */
package tv.belsario.cast.gcast;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Iterator;

import tv.belsario.api.BelsarioContext;
import tv.belsario.discovery.manager.CommandQueue;
import tv.belsario.discovery.scanner.DeviceScanner;
import tv.belsario.discovery.scanner.ScannerType;
import tv.belsario.discovery.device.CastInstance;
import tv.belsario.discovery.device.DeviceStatus;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;

public class GCastScanner extends DeviceScanner {

    private static final String TAG = "a";

    /**
     * Grace period before a removed route is reported: 1000 * 10 = 10,000 ms. A route removed at
     * t=0 is queued at t=10 s unless it is added or changed again before then.
     */
    private static final long PRUNE_DELAY_MS = 1000 * 10;

    private static GCastScanner instance = null;
    private volatile MediaRouter router;
    private volatile MediaRouteSelector selector;
    private volatile RouteCallback routeCallback;
    /**
     * Holds removals that are still waiting as well as ones that have fired but are not cleared
     * yet. Entries leave this list only in updateDevice.
     */
    private ArrayList<PruneTask> pruneTasks;
    /**
     * Runs PruneTasks on the background HandlerThread started in the constructor, not on the UI
     * thread.
     */
    private Handler handler;

    /**
     * Creates the scanner on the first call only. context and appId are used just then, so a later
     * call with another appId still gets the selector built for the first.
     */
    public static GCastScanner getInstance(Context context, String appId) {

        if (instance == null) {
            instance = new GCastScanner(context, appId);
        }

        return instance;
    }

    // region Constructor
    private GCastScanner(Context context, String appId) {

        super(ScannerType.GCAST);

        router = MediaRouter.getInstance(context);

        // Only routes able to run the Cast receiver app with this appId match the selector, so the
        // callback hears about no other routes.
        selector = new MediaRouteSelector.Builder()
                .addControlCategory(
                        CastMediaControlIntent.categoryForCast(appId))
                .build();

        routeCallback = new RouteCallback();

        pruneTasks = new ArrayList<>();

        HandlerThread thread = new HandlerThread("GCScannerThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
    // endregion

    // region Device tracking
    private boolean isIgnored(CastInstance castInstance) {
        if (castInstance.ipAddress.equalsIgnoreCase("127.0.0.1")
                || castInstance.ipAddress.equalsIgnoreCase("0.0.0.0")) {
            Logger.v(TAG, "IGNORING sonic networking device update - "
                    + castInstance.toDetailString());
            return true;
        }
        return false;
    }

    private void scheduleRemoval(CastInstance castInstance) {

        Logger.w(TAG, String.format("[Marking Service for removal: %s]",
                castInstance.friendlyName));

        // The task is kept in pruneTasks as well as posted, so pause, resume and updateDevice can
        // find it again.
        PruneTask task = new PruneTask(castInstance);
        pruneTasks.add(task);
        handler.postDelayed(task, PRUNE_DELAY_MS);
    }

    /**
     * Cancels any pending removal with the same deviceId before queueing the update. A route that
     * vanishes and returns within the grace period is therefore never reported as removed.
     */
    private void updateDevice(CastInstance castInstance) {

        // Check for pending removal for this device
        Iterator<PruneTask> itr = pruneTasks.iterator();
        while (itr.hasNext()) {
            PruneTask task = itr.next();
            // Fired tasks for any device are dropped here as the loop passes them; calling
            // removeCallbacks on them has no effect.
            if (task.isExpired()) {

                // Clear expired task
                Logger.v(TAG, String.format("[Pruning expired task for device: %s]",
                        task.device.friendlyName));
            }
            else if (task.isSameDevice(castInstance)) {
                Logger.i(TAG, String.format("[Cancelling removal of device: %s]",
                        task.device.friendlyName));
            }
            else {
                continue; // Continue looping
            }

            // Remove & clear
            handler.removeCallbacks(task);
            // Removal goes through the iterator so the list is not changed under the loop.
            itr.remove();
        }

        // Queue the device update
        Logger.v(TAG, String.format("[Updating Service for device: %s]",
                castInstance.friendlyName));

        CommandQueue.queueUpdateService(castInstance);
    }

    private void resumePruneTasks() {
        Logger.i(TAG, "[Resume polling removal tasks]");

        // Each task is posted again with the full delay, so time waited before a pause does not
        // count. For example, a task paused after 7 s fires 10 s after resume, not 3 s.
        for (PruneTask task : pruneTasks) {
            try {
                handler.postDelayed(task, PRUNE_DELAY_MS);
            }
            catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Takes tasks off the handler but keeps them in the list, so resumePruneTasks can post them
     * again.
     */
    private void pausePruneTasks() {
        for (PruneTask task : pruneTasks) {
            handler.removeCallbacks(task);
        }

        Logger.i(TAG, String.format("[Pause polling removal tasks"));
    }
    // endregion

    // region DeviceScanner implementation
    @Override
    public void onWifiActive() {
        // nothing happens here
    }

    /**
     * Registering the callback and resuming removals both run inside the posted runnable on the UI
     * thread, where MediaRouter is called. Active mode adds CALLBACK_FLAG_PERFORM_ACTIVE_SCAN;
     * passive mode only requests discovery.
     */
    @Override
    public void startScan() {

        // Make sure there's only ever one active scan
        stopScan();

        // Depending on active/passive scanner, register the route callback
        AsyncManager.runOnUI(isActive() ? new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "[Scanner Started (ACTIVE)] Wifi enabled: " + NetworkUtils.isWifiAvailable());
                resumePruneTasks();
                router.addCallback(selector,
                        routeCallback,
                        MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            }
        } : new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "[Scanner Started (PASSIVE)] Wifi enabled: " + NetworkUtils.isWifiAvailable());
                resumePruneTasks();
                router.addCallback(selector,
                        routeCallback,
                        MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            }
        });
    }

    /**
     * Does nothing while router is null. Otherwise it unregisters the callback and pauses removals
     * together on the UI thread, so timers stop while routes are not tracked.
     */
    @Override
    public void stopScan() {

        Logger.d(TAG, "[Scanner Stopped]");

        // Unregister the route callback
        if (router != null) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    router.removeCallback(routeCallback);
                    pausePruneTasks();
                }
            });
        }
    }
    // endregion

    // region Internal Classes
    private static class PruneTask implements Runnable {
        /**
         * Set after the first run whether or not an update was queued; updateDevice uses it to
         * drop the task.
         */
        private boolean done = false;
        private CastInstance device;

        public PruneTask(CastInstance device) {
            this.device = device;
        }

        public boolean isExpired() {
            return done;
        }

        /**
         * Matches on deviceId alone, so a returning route cancels the removal even if its address
         * changed.
         */
        public boolean isSameDevice(CastInstance target) {
            return device.deviceId.equals(target.deviceId);
        }

        @Override
        public void run() {
            // Queues the stored instance, which onRouteRemoved marked INVALID, only while the app
            // is in the foreground. In the background nothing is queued, but the task still counts
            // as done.
            if (BelsarioContext.getInstance().getBelsarioManager().isInForeground()) {
                Logger.w(TAG, String.format("[Removing Service for device: %s]",
                        device.friendlyName));

                CommandQueue.queueUpdateService(device);
            }

            done = true;
        }
    }

    private class RouteCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);

            CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
            CastInstance castInstance = new CastInstance(castDevice);

            if (isIgnored(castInstance)) {
                return;
            }

            updateDevice(castInstance);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);

            CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
            CastInstance castInstance = new CastInstance(castDevice);

            if (isIgnored(castInstance)) {
                return;
            }

            updateDevice(castInstance);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteRemoved(router, route);

            CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
            CastInstance castInstance = new CastInstance(castDevice);
            // Marked INVALID before filtering, so the instance its PruneTask later queues carries
            // that status.
            castInstance.status = DeviceStatus.INVALID;

            if (isIgnored(castInstance)) {
                return;
            }

            scheduleRemoval(castInstance);
        }
    }
    // endregion

}
