/*
 * Tracks whether any of the app's activities is showing by counting resumed activities, and keeps
 * a list of activities created but not yet destroyed. The first resume after a background state
 * calls notifyForeground at once. A stop that finds no resumed activity sets the count to -1 and,
 * one second later, calls notifyBackground only if no resume has cleared that mark. Both notify
 * methods act only on a real change of state: they call every registered ForegroundListener, then
 * send a local broadcast.
 */
package tv.belsario.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "a";

    /**
     * Called from notifyForeground and notifyBackground, once per change of state, before the
     * matching local broadcast is sent.
     */
    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    private Application application;

    /**
     * Number of resumed activities; -1 is a marker set by onActivityStopped meaning a background
     * check is pending.
     */
    private int resumedCount = 0;
    /* Delays transition to background to prevent unnecessary updates of app state
     * (i.e. closing and reopening an Activity required by framework). */
    private boolean stoppedRunnablePosted = false;
    /**
     * Starts false, so the first resume counts as a move to foreground.
     */
    private boolean inForeground = false;

    /**
     * Kept in creation order; getCurrentActivity returns the newest live one, the top one.
     */
    private ArrayList<Activity> createdActivities;

    /**
     * Copy-on-write, so a listener can add or remove listeners while being notified without
     * disturbing the loop in progress.
     */
    private CopyOnWriteArrayList<ForegroundListener> foregroundListeners;

    public ActivityLifecycleTracker(Application application) {
        this.application = application;

        stoppedRunnablePosted = false;
        inForeground = false;

        createdActivities = new ArrayList<>();

        foregroundListeners = new CopyOnWriteArrayList<>();
    }

    public void addForegroundListener(ForegroundListener listener) {
        foregroundListeners.add(listener);
    }

    public void removeForegroundListener(ForegroundListener listener) {
        foregroundListeners.remove(listener);
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isInBackground() {
        return !inForeground;
    }

    /**
     * Only activities created after this call are recorded, so getCurrentActivity can return null
     * until a new one is created.
     */
    public void registerCallbacks() {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregisterCallbacks() {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        if (createdActivities.size() == 0) {
            Logger.v(TAG, "No created activity!");
            return null;
        } else {
            Activity activity = createdActivities.get(createdActivities.size() - 1);
            Logger.v(TAG, "Returning active activity = " + activity.getLocalClassName());
            return activity;
        }
    }

    public void notifyForeground() {
        // The guard makes repeated calls harmless: a resume that follows a quick stop calls this
        // while the app is already in foreground, and nothing is sent.
        if (!isInForeground()) {
            inForeground = true;

            Logger.v(TAG, "Notifying app is in foreground!");
            for (ForegroundListener listener : foregroundListeners) {
                listener.onForeground();
            }

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(application);
            Intent intent = new Intent(AppConstants.ACTION_APP_ENTERED_FOREGROUND);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public void notifyBackground() {
        if (!isInBackground()) {
            inForeground = false;

            Logger.v(TAG, "Notifying app is in background!");
            for (ForegroundListener listener : foregroundListeners) {
                listener.onBackground();
            }

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(application);
            Intent intent = new Intent(AppConstants.ACTION_APP_ENTERED_BACKGROUND);
            broadcastManager.sendBroadcast(intent);
        }
    }

    ///////////////////////////////////////////
    // Lifecycle callbacks
    ///////////////////////////////////////////

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.v(TAG, "Activity created : " + activity.getLocalClassName());

        createdActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.v(TAG, "Activity destroyed : " + activity.getLocalClassName());

        // An activity that was never added, such as one created before registration, is simply not
        // found.
        createdActivities.remove(activity);
    }


    @Override
    public void onActivityPaused(Activity activity) {
        Logger.v(TAG, "ActivityPaused : " + activity.getLocalClassName());
        // Pausing the last resumed activity leaves the count at 0; the background decision waits
        // for onActivityStopped.
        resumedCount--;
        Logger.v(TAG, "OnPaused ActivityCounter= " + resumedCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.v(TAG, "Activity resumed : " + activity.getLocalClassName());

        // Clears the -1 marker, so a resume inside the one-second window gives a count of 1; the
        // pending check then sees a non-negative count and skips notifyBackground.
        if (resumedCount < 0) {
            resumedCount = 0;
        }

        resumedCount++;
        // Only the step from 0 to 1 notifies. When switching activities the old one pauses (1 to
        // 0) and the new one resumes (0 to 1) before the old one stops, and notifyForeground then
        // does nothing.
        if (1 == resumedCount) {
            notifyForeground();
        }

        Logger.v(TAG, "OnResume ActivityCounter= " + resumedCount);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.v(TAG, "Activity started : " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.v(TAG, "ActivityStopped : " + activity.getLocalClassName());
        Logger.d(TAG, "ActivityStopped counter = " + resumedCount);

        // A count above 0 means another activity is already resumed, so the app stays in
        // foreground.
        if (0 == resumedCount) {

            resumedCount = -1;
            // Only one delayed check is queued at a time; the runnable clears the flag when it
            // runs.
            if (!stoppedRunnablePosted) {
                stoppedRunnablePosted = true;
                AsyncManager.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a stop at t=0 sets the count to -1; if nothing resumes by
                        // t=1000 ms the count is still -1 and the background notice goes out.
                        if (resumedCount < 0) {
                            notifyBackground();
                        }
                        stoppedRunnablePosted = false;
                    }
                }, 1000);
            } else {
                Logger.d(TAG, "mStoppedRunnable is already true!");
            }
        }

    }
}
