/*
 * Holds the shared keys, local broadcast action names and timing values used across the package;
 * it has no behavior.
 */
package tv.belsario.app;

/**
 * Purpose: Belsario Component Constants
 *
 **/

public class AppConstants {

    public static final String ACTION_SDK_MODE_CHANGED = "tv.belsario.action.SDK_MODE_CHANGED";

    public static final String ACTION_DEVICE_CACHE_CHANGED = "tv.belsario.action.DEVICE_CACHE_CHANGED";
    public static final String EXTRA_DEVICE_CACHE_DEVICE_ID = "tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID";

    public static final String ACTION_SELECTED_DEVICE_STATE_CHANGED = "tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED";

    public static final String ACTION_CARD_DISMISSED = "tv.belsario.action.CARD_DISMISSED";

    public static final String ACTION_CURRENT_VIDEO_INFO_UPDATED = "tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED";

    /**
     * These two are sent by ActivityLifecycleTracker through LocalBroadcastManager when the app's
     * foreground state changes.
     */
    public static final String ACTION_APP_ENTERED_BACKGROUND = "tv.belsario.action.APPLICATION_ENTERED_BACKGROUND";
    public static final String ACTION_APP_ENTERED_FOREGROUND = "tv.belsario.action.APPLICATION_ENTERED_FOREGROUND";

    public static final String ACTION_DEVICE_CLIENT_RECONNECTION = "tv.belsario.action.DEVICE_CLIENT_RECONNECTION";

    /**
     * Name of the SharedPreferences file that LocalPreferences opens in private mode.
     */
    public static final String PREFERENCES_NAME = "clasp_local_preferences";
    public static final String PERFORMANCE_TESTING_TAG = "PerformanceTesting";
    public static final String STORAGE_TAG = "BelsarioStorage";

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, computed in int arithmetic, which fits, then widened to
     * long.
     */
    public static final long CACHE_EXPIRY_MS = 4 * 60 * 60 * 1000; // 4 hours

    public static final int MAX_RETRY_COUNT = 3;

    public static final String SDK_LOG_TAG = "Belsario";

    public static final String UNKNOWN_UNIQUE_ID = "vzb0000000";

    public static final String KEY_APP_ID = "appid";
    public static final String KEY_DEVICE_ID = "deviceid";

    /**
     * 180 seconds is three minutes.
     */
    public static final int SCAN_TIMEOUT_SECONDS = 180;

    /**
     * Timing constants
     */
    public static final long ONE_SECOND_MS = 1000;

    /**
     * 2000 ms; FOUR_SECONDS_MS below is 4000 and ONE_MINUTE_MS is 60000.
     */
    public static final long TWO_SECONDS_MS = 2 * ONE_SECOND_MS;

    public static final long ONE_MINUTE_MS = 60 * ONE_SECOND_MS;

    public static final long FOUR_SECONDS_MS = 4 * ONE_SECOND_MS;

    /**
     * Same value as ONE_MINUTE_MS, 60000 ms.
     */
    public static final long ONE_MINUTE_INTERVAL_MS = ONE_MINUTE_MS;

}
