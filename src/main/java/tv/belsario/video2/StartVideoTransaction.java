/*
 * Schedules a delayed start of the manager's requested video on the connected device, one
 * transaction at a time. execute either rejects the new request or cancels the pending one, bumps
 * a counter, and takes a synchronous or asynchronous path. Both paths stop any current video, copy
 * the requested video and post a StartVideoRunnable to the UI thread after 100 ms, or 2000 ms if
 * something was stopped. The in-progress flag, counter and saved video are static, so every
 * instance shares them, and they are cleared by the runnable or by a cancel.
 */
package tv.belsario.video2;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.core.devices.model.Device;
import tv.belsario.video.VideoItem2;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class StartVideoTransaction {

    private static final String TAG = "StartVideoTransaction";
    /**
     * Callback of the latest execute; cancelPending fails this one before execute replaces it.
     */
    private ICommandCallback<Boolean> callback;
    private VideoSessionManager manager;
    /**
     * Kept so cancelPending can remove the posted task from the UI queue before it runs.
     */
    private StartVideoRunnable scheduledTask;

    /**
     * Set once a task is posted; cleared when the runnable finishes or when cancelPending runs.
     */
    private static volatile boolean transactionInProgress;
    /**
     * Incremented once per execute, so the first transaction after construction is numbered 1; the
     * numbers appear only in log messages.
     */
    private static AtomicInteger transactionCounter;
    /**
     * Copy of the current video, taken before the synchronous path replaces it, so a cancel can
     * put it back.
     */
    private static volatile VideoItem2 savedCurrentVideo;

    /**
     * The static counter and flag are reset here, so creating another instance also resets the
     * state that existing instances see.
     */
    StartVideoTransaction(VideoSessionManager manager) {
        this.manager = manager;
        transactionCounter = new AtomicInteger(0);
        transactionInProgress = false;
    }

    private void executeSynchronous() {

        final long DELAY_COMMAND_NO_STOP_PRIOR = 100;
        final long DELAY_COMMAND_AFTER_STOP_PRIOR = 2000;

        // When no video is requested, nothing is scheduled, but the callback below still receives
        // success.
        if (manager.getRequestedVideo() != null) {

            // The save must come before stopImplicitly, because stopping clears the manager's
            // current video.
            saveCurrentVideo();

            long delay = DELAY_COMMAND_NO_STOP_PRIOR;
            // stopImplicitly returns true only when a current video existed and was stopped; in
            // that case the start waits 2000 ms instead of 100 ms.
            if (manager.stopImplicitly()) {
                delay = DELAY_COMMAND_AFTER_STOP_PRIOR;
            }
            // REMEMBER logState calls manager APIs. SO ITS NOT "POSSIBLE" to MOVE LOGSTATE past Runnable
            logState("ExecuteSynchronousTransaction");
            // The manager's current video is set to the requested one now, before the device
            // starts it, so callers already see it as current.
            VideoItem2 requestedVideo = manager.getRequestedVideo().copy();
            long requestedPos = manager.getRequestedPosition();

            manager.setCurrentVideo(requestedVideo, requestedPos);

            logState(String.format(Locale.US, "Transaction [%d]: Scheduling with delay [%d]", transactionCounter.get(), delay));

            // No callback and async false: the runnable will neither touch the current video nor
            // report, because success was already reported below.
            scheduledTask = new StartVideoRunnable(requestedVideo, requestedPos, manager, null, transactionCounter.get(), false);
            // Schedule the start with a small delay
            AsyncManager.runOnUIDelayed(scheduledTask, delay);
            // Set after posting, so an execute during the delay finds a transaction in progress.
            transactionInProgress = true;
        } else {
            Logger.w(TAG, "Not executing transaction, requested video is null");
        }

        // In the synchronous path, success means the start was scheduled, not that the device
        // started playing.
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /**
     * Reads state through the singleton, not through the manager field.
     */
    private static void logState(String message) {
        VideoItem2 requested = VideoSessionManager.getInstance().getRequestedVideo();
        VideoItem2 current = VideoSessionManager.getInstance().getCurrentVideo();
        Logger.d(TAG, String.format("%s\n\tRequestedVideo = %s\n\tCurrentVideo = %s", message, (requested != null ? requested.getTitle() : "N/A"), (current != null ? current.getTitle() : "N/A")));
    }

    /**
     * Leaves the current video untouched until the runnable has started playback, and hands the
     * callback to the runnable so the result is reported later.
     */
    private void executeAsynchronous() {

        final long DELAY_COMMAND_NO_STOP_PRIOR = 100;
        final long DELAY_COMMAND_AFTER_STOP_PRIOR = 2000;

        long delay = DELAY_COMMAND_NO_STOP_PRIOR;
        // The stop comes before the null check, so the current video is stopped even when nothing
        // is requested.
        if (manager.stopImplicitly()) {
            delay = DELAY_COMMAND_AFTER_STOP_PRIOR;
        }

        logState("ExecuteAsynchronousTransaction");
        if (manager.getRequestedVideo() != null) {

            VideoItem2 requestedVideo = manager.getRequestedVideo().copy();
            long requestedPos = manager.getRequestedPosition();

            logState(String.format(Locale.US, "Transaction [%d]: Scheduling with delay [%d]", transactionCounter.get(), delay));

            scheduledTask = new StartVideoRunnable(requestedVideo, requestedPos, manager, callback, transactionCounter.get(), true);
            // Schedule the start with a small delay
            AsyncManager.runOnUIDelayed(scheduledTask, delay);
            transactionInProgress = true;

        } else {
            if (callback != null) {
                // Nothing is posted and the in-progress flag is unchanged, so the next execute is
                // not blocked.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Trying to start video with null requested video"));
            }
        }
    }

    /**
     * Does nothing unless a transaction is in progress. Otherwise it removes the posted task,
     * restores the saved current video and fails the old callback with COMMAND_CANCELLED.
     */
    private void cancelPending() {
        if (transactionInProgress) {
            if (scheduledTask != null) {
                AsyncManager.cancelUIRunnable(scheduledTask);
                scheduledTask = null;
            }
            // The restored video starts at position 0, because only the video is saved, not its
            // position.
            restoreCurrentVideo();

            transactionInProgress = false;

            if (callback != null) {
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Old start video transaction cancelled"));
            }

            logState(String.format(Locale.US, "Transaction [%d]: Cancelled", transactionCounter.get()));

        }

    }

    private void saveCurrentVideo() {
        if (manager.getCurrentVideo() != null) {
            savedCurrentVideo = manager.getCurrentVideo().copy();
        }
    }

    private static void clearSavedVideo() {
        savedCurrentVideo = null;
    }

    private void restoreCurrentVideo() {
        if (savedCurrentVideo != null) {
            manager.setCurrentVideo(savedCurrentVideo, 0L);
            clearSavedVideo();
        }
    }

    /**
     * Example: with a transaction in progress, execute(cb, false, true) fails cb with
     * COMMAND_CANCELLED and changes nothing, while execute(cb, true, true) first cancels the
     * pending transaction and then runs.
     */
    public void execute(ICommandCallback<Boolean> callback, boolean replacePendingTransaction, boolean synchronousTransaction) {
        if (transactionInProgress) {
            if (!replacePendingTransaction) {
                Logger.v(TAG, "Cancelling new transaction, transaction already in progress");
                if (callback != null) {
                    callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "New start video transaction cancelled"));
                }
                return;
            } else {
                Logger.v(TAG, "Cancelling previous transaction");
                // This runs before this.callback is reassigned, so the cancellation failure goes
                // to the previous caller.
                cancelPending();

            }
        }

        transactionCounter.getAndIncrement();
        logState(String.format(Locale.US, "Transaction [%d]: Executing", transactionCounter.get()));

        // Must be set before the execute methods run, because they read the field.
        this.callback = callback;
        if (synchronousTransaction) {
            executeSynchronous();
        } else {
            executeAsynchronous();
        }
    }

    /**
     * Runs on the UI thread after the delay. The async flag decides whether this task or the
     * synchronous path owns updating the current video and reporting the result.
     */
    private static class StartVideoRunnable implements Runnable {
        private VideoItem2 video;
        private long position;
        private VideoSessionManager manager;
        private ICommandCallback<Boolean> callback;
        private int transactionId;
        private boolean async;

        StartVideoRunnable(VideoItem2 video, long position, VideoSessionManager manager, ICommandCallback<Boolean> callback, int transactionId, boolean async) {
            this.video = video;
            this.position = position;
            this.manager = manager;
            this.callback = callback;
            this.transactionId = transactionId;
            this.async = async;
        }

        @Override
        public void run() {
            Device device = DeviceConnectionManager.getInstance().getConnectedDevice();
            // A video, a connected device and its controller are all required; otherwise the start
            // is logged as failed.
            if (video != null && device != null && device.controller != null) {
                logState(String.format(Locale.US, "Transaction [%d] Executing start video: %s", transactionId, video.getTitle()));
                device.controller.startVideoAt(video, position);
                // Async success sets the current video, clears the requested video and the saved
                // copy, clears the flag, reports success and returns before the shared cleanup.
                if (this.async) {
                    manager.setCurrentVideo(video, position);
                    manager.setRequestedVideo(null, 0);
                    clearSavedVideo();
                    transactionInProgress = false;

                    logState(String.format(Locale.US, "Transaction [%d]: Finished", transactionId));

                    if (callback != null) {
                        callback.onSuccess(true);
                        // Nulled so a repeated run cannot report twice.
                        callback = null;
                    }
                    return;
                } else {
                    // The synchronous path already set the current video, so only the requested
                    // video is cleared before the shared cleanup.
                    manager.setRequestedVideo(null, 0);
                }

            } else {
                logState(String.format(Locale.US, "Transaction [%d] Failed: Video not started: requestedVideo = %s," + "connectedDevice = %s, controller = %s", transactionId, video, device, device != null ? device.controller : "null"));
            }

            // Reached after a failed start, or after a synchronous start.
            clearSavedVideo();
            transactionInProgress = false;

            logState(String.format(Locale.US, "Transaction [%d]: Finished", transactionId));

            // In the synchronous path the callback is null, so a failure here is only logged.
            if (callback != null) {
                callback.onFailure(BelsarioError.newError(""));
                callback = null;
            }
        }
    }


}
