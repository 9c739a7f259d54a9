/*
 * Static helpers that route work to one of three shared executors. A Handler on the main looper
 * takes UI work, a cached thread pool takes background work, and a single-thread scheduler takes
 * delayed tasks. A delayed UI runnable is withdrawn by passing the same instance to
 * cancelUIRunnable.
 */
package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's threads: the main (UI) looper, a pool for background work and a scheduler for timeouts.
 */
public class AsyncManager {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService background = Executors.newCachedThreadPool();
    /**
     * There is a single thread, so scheduled tasks run one after another and a long task delays
     * the ones behind it.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static boolean isMain() {
        // True only when called on the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUI(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public static void runOnUIDelayed(Runnable runnable, long delayMs) {
        uiHandler.postDelayed(runnable, delayMs);
    }

    public static void cancelUIRunnable(Runnable runnable) {
        // Removes pending posts of this exact instance; a runnable that has already started is not
        // affected.
        uiHandler.removeCallbacks(runnable);
    }

    public static Future<?> runInBackground(Runnable runnable) {
        return background.submit(runnable);
    }

    public static Future<?> scheduleTask(Runnable runnable, long time, TimeUnit unit) {
        return scheduler.schedule(runnable, time, unit);
    }
}
