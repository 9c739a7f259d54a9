package tv.belsario.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.auth.BelsarioAuthorizationAdapter;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.config.environment.Environment;
import tv.belsario.config.environment.net.INetworkManager;
import tv.belsario.config.environment.net.NetworkInfo;
import tv.belsario.app.ActivityLifecycleTracker;
import tv.belsario.app.LocalPreferences;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.sanitizer.UpdateSanitizerLauncher;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.manager.DiscoveryManager;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.video.VideoItem2;
import tv.belsario.sendertest.SenderTestManager;
import tv.belsario.ui.UiManager;
import tv.belsario.ui.cast.state.AppLaunchState;
import tv.belsario.ui.cast.state.smartplay.SmartPlayChecker;
import tv.belsario.ui.config.UiConfigProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Entry-point for using the Belsario embedded SDK.
 * <p>
 * This is where you will call the init API to initialize our SDK.
 * <p>
 * You can also perform operations like Auth if you will be enabling Auth
 * support in your app.
 */
public class BelsarioContext {

    private static final String TAG = BelsarioContext.class.getSimpleName();

    private static BelsarioContext instance = null;

    public long initTime = -1;
    public long configFetchTime = -1;

    private Context appContext;
    private ActivityLifecycleTracker belsarioManager;
    private SenderTestManager testModeRecorder;
    private SmartPlayCallback smartPlayCallback;
    private ISmartPlayAdapter smartPlayAdapter = null;
    private IAuthenticationAdapter authenticationAdapter = null;
    private IAuthorizationAdapter authorizationAdapter = null;
    private boolean adaptersSet = false;
    private boolean initialized = false;
    private boolean suspended = false;
    private State state = State.INACTIVE;
    private NetworkInfo networkInfo;
    private BelsarioSessionManager sessionManager;
    private CopyOnWriteArraySet<ICommandCallback<Boolean>> sdkModeCallbacks;
    private CastIconProxy castIconProxy;

    /**
     * Instantiates an instance of BelsarioContext.
     */
    private BelsarioContext() {
        this.sdkModeCallbacks = new CopyOnWriteArraySet<>();
    }

    /**
     * Get the singleton instance of BelsarioContext.
     */
    public static BelsarioContext getInstance() {
        if (instance == null) {
            instance = new BelsarioContext();
            Logger.d(TAG, "New instance of Remote Control created");
        }
        return instance;
    }

    private void registerNetworkCallback() {
        Environment.addNetworkChangeCallback(networkChangeCallback);
    }

    /**
     * Disables logging unless the log level is VERBOSE.
     */
    private void disableLogsIfNotVerbose() {
        if (Logger.getLogLevel() != Logger.TYPE.VERBOSE) {
            disableLogging();
        }
    }

    private boolean validateInitArgs(Application app, String appId, ISmartPlayAdapter smartPlayAdapter, BelsarioOptions options) {
        String error = null;
        if (app == null) {
            error = "API USAGE ERROR - Init API cannot be called with a null Application reference.";
        } else if (TextUtils.isEmpty(appId)) {
            error = "API USAGE ERROR - Init API cannot be called with an empty app Id.";
        } else if (smartPlayAdapter == null) {
            error = "API USAGE ERROR - Init API cannot be called with a null ISmartPlayAdapter reference.";
        } else if (options == null) {
            error = "API USAGE ERROR - Init API cannot be called with a null BelsarioOptions reference.";
        }

        if (error != null) {
            Log.e("VZBSDK", error);
            return false;
        }

        return true;
    }

    /**
     * Initialize the Belsario SDK with your supported App ID.
     *
     * @param app                 Reference to the Android Application.
     * @param belsarioAppId         The Belsario supported App ID associated with your application.
     * @param smartPlayAdapter    ISmartPlayAdapter implementation, a bridge between your media player and Belsario's SmartPlay.
     * @param belsarioOptions       The options you would like to pass to the Belsario SDK.
     */
    public void init(@NonNull Application app, @NonNull String belsarioAppId, @NonNull ISmartPlayAdapter smartPlayAdapter, @NonNull BelsarioOptions belsarioOptions) {
        // A second init is rejected before anything is touched, so adapters, options and the app
        // id passed the second time are ignored; there is no way to re-init with different values.
        if (initialized) {
            Log.e("VZBSDK", "Duplicate init: Belsario SDK is already initialized!");
            return;
        }

        // Validation runs before any field is assigned, so a rejected call leaves the instance
        // exactly as it was and initialized stays false, allowing a later valid init.
        if (!validateInitArgs(app, belsarioAppId, smartPlayAdapter, belsarioOptions)) {
            return;
        }

        // Runs after validation so a rejected call leaves the log level alone; a caller who wants
        // logs must set VERBOSE before init, since INFO is switched off here too.
        disableLogsIfNotVerbose();

        appContext = app.getApplicationContext();

        this.smartPlayAdapter = smartPlayAdapter;

        this.castIconProxy = new CastIconProxy(app);
        this.sessionManager = new BelsarioSessionManager(app);

        // Staging is the fallback only when options ask for it; BelsarioOptions itself defaults to
        // production, so a plain builder yields PRODUCTION.
        URLMode urlMode = URLMode.STAGING;
        if (belsarioOptions.isProduction()) {
            urlMode = URLMode.PRODUCTION;
        }
        Logger.d(TAG, "Initializing config manager without fetch with URLMode=" + urlMode);
        // Only prepares the config manager; the network fetch happens later in initOnNetwork, and
        // only once a local network is present.
        ConfigManager.getInstance().initWithoutFetch(appContext, belsarioAppId, false, false, urlMode);

        if (belsarioOptions.getLayoutsConfig() != null) {
            UiManager.getInstance().setLayoutsConfig(belsarioOptions.getLayoutsConfig());
        }

        // Adapters from options are applied only when an authentication adapter is given; an
        // authorization adapter alone is dropped and adaptersSet stays false.
        if (belsarioOptions.getAuthenticationAdapter() != null) {
            // Use Authorization Adapter if provided, otherwise default to Belsario Authorization Adapter.
            IAuthorizationAdapter authorizationAdapter = belsarioOptions.getAuthorizationAdapter() != null ?
                    belsarioOptions.getAuthorizationAdapter() : new BelsarioAuthorizationAdapter();
            setAuthenticationAndAuthorizationAdapters(belsarioOptions.getAuthenticationAdapter(), authorizationAdapter);
        }

        // Metrics is set up here but only enabled after a config fetch succeeds, and
        // onNetworkDisconnected disables it again.
        MetricsLogger.initialize(app, belsarioOptions.getCustomMetricsAttributes());
        DiscoveryManager.getInstance().init(app);
        Environment.init(app);
        DeviceConnectionManager.init();
        UpdateSanitizerLauncher.run();
        initManager(app);
        // The callback is registered before the first connectivity check so that a change after
        // this point reaches networkChangeCallback.
        registerNetworkCallback();

        // Exactly one of the two paths runs, so sdkModeCallbacks and the broadcast always get a
        // first notification: false at once when offline, or true/false after the fetch when
        // online.
        if (Environment.isConnectedToLocalNetwork()) {
            // Init right away if we are connected
            initOnNetwork(Environment.getNetworkInfo());
        } else {
            // Else treat the network as disconnected
            onNetworkDisconnected();
        }

        // Set last, so any exception thrown above leaves initialized false and a later init call
        // runs the whole sequence again.
        initialized = true;
    }

    /**
     * Initialize the Belsario SDK with your supported App ID.
     * <p>
     * You can also choose to enable or disable production mode.
     *
     * @param app              Reference to the Android Application.
     * @param belsarioAppId      The Belsario supported App ID associated with your application.
     * @param smartPlayAdapter ISmartPlayAdapter implementation, a bridge between your media player and Belsario's SmartPlay.
     * @param production       true to enable production, false to enable staging.
     */
    public void init(Application app, String belsarioAppId, ISmartPlayAdapter smartPlayAdapter, boolean production) {
        // Only the production flag is set; no adapters, metrics attributes or layouts are carried
        // by this overload.
        BelsarioOptions options = new BelsarioOptions.Builder()
                .enableProduction(production)
                .build();

        init(app, belsarioAppId, smartPlayAdapter, options);
    }

    /**
     * Initialize the Belsario SDK with your supported App ID in production mode.
     * <p>
     * To enable or disable production mode, use the init API that takes a BelsarioOptions reference.
     *
     * @param app              Reference to the Android Application.
     * @param belsarioAppId      The Belsario supported App ID associated with your application.
     * @param smartPlayAdapter ISmartPlayAdapter implementation, a bridge between your media player and Belsario's SmartPlay.
     */
    public void init(Application app, String belsarioAppId, ISmartPlayAdapter smartPlayAdapter) {
        // Defaults to production mode.
        init(app, belsarioAppId, smartPlayAdapter, true);
    }

    private void initManager(Application application) {
        this.belsarioManager = new ActivityLifecycleTracker(application);
        this.belsarioManager.registerCallbacks();
    }

    /**
     * Disables logging.
     */
    public void disableLogging() {
        Logger.setLogLevel(Logger.TYPE.NONE);
    }

    /**
     * Sets log level to VERBOSE.
     */
    public void enableVerboseLogging() {
        Logger.setLogLevel(Logger.TYPE.VERBOSE);
    }

    /**
     * Sets log level to INFO.
     */
    public void enableInfoLogging() {
        Logger.setLogLevel(Logger.TYPE.INFO);
    }

    /**
     * Hides the first time walkthrough help card.
     */
    public void disableFirstTimeHelpCard() {
        LocalPreferences.setShowWalkThrough(false);
    }

    /**
     * Marks the Belsario SDK as suspended.
     */
    public void suspend() {
        this.suspended = true;
    }

    /**
     * Marks the Belsario SDK as no longer suspended.
     */
    public void resume() {
        this.suspended = false;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    /**
     * Launches the remote activity from the cast icon.
     *
     * @param context The context triggering the Cast flow.
     */
    void showCastIcon(Context context) {
        RemoteActivity.launch(context, AppLaunchState.EntryPoint.CAST_ICON);
    }

    /**
     * Notifies BelsarioContext that user auth has completed.
     *
     * @param context            Application Context
     * @param authorizationState Status of authorization check.
     */
    public void onUserAuthCompleted(Context context, boolean authorizationState) {
        Logger.d(TAG, "OnUserAuthCompleted");
        // If authorized, launch the post auth flow.
        if (authorizationState) {
            RemoteActivity.launch(context, AppLaunchState.EntryPoint.POST_AUTH);
        }
    }

    /**
     * WAITING_FOR_WIFI is chosen on disconnect only when the previous config fetch succeeded;
     * isActive is true for ACTIVE alone.
     */
    public enum State {ACTIVE, INACTIVE, WAITING_FOR_WIFI}

    public Context getAppContext() {
        return this.appContext;
    }

    public ISmartPlayAdapter getSmartPlayAdapter() {
        return this.smartPlayAdapter;
    }

    public BelsarioSessionManager getSessionManager() {
        return this.sessionManager;
    }

    @Deprecated
    public CastIconProxy getCastIconProxy() {
        return this.castIconProxy;
    }

    /**
     * Use the setAuthenticationAndAuthorizationAdapters API if you want to provide authentication and authorization adapters.
     *
     * @param authAdapter Authentication Adapter.
     */
    public void setAuthenticationAdapter(IAuthenticationAdapter authAdapter) {
        // Setting Belsario Auth Adapter as default authz adapter
        IAuthorizationAdapter authzAdapter = new BelsarioAuthorizationAdapter();
        // Always pairs the given authentication adapter with a new BelsarioAuthorizationAdapter,
        // replacing any authorization adapter set before.
        setAuthenticationAndAuthorizationAdapters(authAdapter, authzAdapter);
    }

    /**
     * Use the setAuthenticationAndAuthorizationAdapters API if you want to provide authentication and authorization adapters.
     *
     * @param authnAdapter Authentication Adapter.
     * @param authzAdapter Authorization Adapter, used to authorize the sender user, apps with no sender authentication would need to create an instance of
     *                     BelsarioAuthorizationAdapter.
     */
    public void setAuthenticationAndAuthorizationAdapters(IAuthenticationAdapter authnAdapter, IAuthorizationAdapter authzAdapter) {
        // The flag is set even when both adapters are null, so isAdaptersSet reports that this was
        // called, not that adapters exist.
        adaptersSet = true;
        this.authenticationAdapter = authnAdapter;
        this.authorizationAdapter = authzAdapter;
    }


    public IAuthenticationAdapter getAuthenticationAdapter() {
        return this.authenticationAdapter;
    }

    public IAuthorizationAdapter getAuthorizationAdapter() {
        return this.authorizationAdapter;
    }

    public boolean isAdaptersSet() {
        return adaptersSet;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isActive() {
        return this.state == State.ACTIVE;
    }

    /**
     * The set drops duplicates, and copy-on-write iteration lets a callback remove itself while
     * notifySdkModeChanged is iterating.
     */
    public void addSdkModeCallback(ICommandCallback<Boolean> callback) {
        this.sdkModeCallbacks.add(callback);
    }

    public void removeSdkModeCallback(ICommandCallback<Boolean> callback) {
        this.sdkModeCallbacks.remove(callback);
    }

    /**
     * Enabled reaches every callback as onSuccess(true); disabled reaches each as onFailure with a
     * GENERIC_ERROR, never onSuccess(false).
     */
    private void notifySdkModeChanged(boolean enabled) {
        if (enabled) {
            Logger.d(TAG, "notifySdkModeChanged: ENABLED");
            for (ICommandCallback<Boolean> callback : this.sdkModeCallbacks) {
                callback.onSuccess(true);
            }
        } else {
            Logger.d(TAG, "notifySdkModeChanged: DISABLED");
            for (ICommandCallback<Boolean> callback : this.sdkModeCallbacks) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "SDK Mode disabled"));
            }
        }
        // appContext must already be set, which init guarantees before any path here runs.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("tv.belsario.action.SDK_MODE_CHANGED"));
    }

    /**
     * Sets custom attributes for the Belsario Metrics Adapter.
     *
     * @param attrs Custom attributes to be logged by the Belsario Metrics Adapter.
     */
    public void setCustomMetricsAttributes(JSONObject attrs) {
        MetricsLogger.setCustomAttributes(attrs);
    }

    /**
     * Sets the Layouts Configuration for the Belsario SDK.
     *
     * @param layouts Layouts Configuration object containing image assets and headers / descriptions.
     */
    public void setUiConfig(@NonNull LayoutsConfig layouts) {
        // Null is ignored although the parameter is marked NonNull, so passing null keeps the
        // current layouts.
        if (layouts != null) {
            UiManager.getInstance().setLayoutsConfig(layouts);
        }
    }

    /**
     * Invokes SmartPlay with any video object passed in.
     *
     * @param context     The application context.
     * @param mediaObject An object representing a Video that your ISmartPlayAdapter implementation accepts.
     * @param belsarioPos   The time in ms where playback should continue from.
     * @return True if SmartPlay started, false if it short-cut to play on phone.
     */
    public boolean smartPlay(Context context, Object mediaObject, long belsarioPos) {
        // If the UI Config has not been set to always play on local device, use SmartPlayChecker to
        // check whether to show SmartPlay UI or play on phone.
        if (!UiConfigProvider.getInstance().shouldInvokePlayOnLocalDevice()) {
            SmartPlayChecker spChecker = new SmartPlayChecker();
            Device device = spChecker.selectDevice();
            // Respond with a local play signal.
            if (device == Device.getPhoneDevice()) {
                MetricsLogger.logMobileViewForObject(mediaObject);
                Logger.i(TAG, "Cannot SmartPlay so short-cutting to play on phone");
                return false;
            }
        }
        VideoItem2 smartPlay = new VideoItem2();
        smartPlay.setAppVideo(mediaObject);
        // The callback is kept in a field because it holds only weak references; the field keeps
        // the callback itself alive, and each new smartPlay call replaces it.
        smartPlayCallback = new SmartPlayCallback(context, mediaObject, smartPlay, belsarioPos, this.smartPlayAdapter);
        smartPlay.fetchMetadata(smartPlayCallback);
        return true;
    }

    /**
     * ICommandCallback implementation to handle retrieval of metadata using appVideo.
     * <p>
     * Upon successful retrieval of metadata, triggers RemoteActivity intent to start Cast and Playback.
     */
    private static class SmartPlayCallback implements ICommandCallback {
        /**
         * Weak references let the Context, video and adapter be collected while metadata is
         * fetched; if any is gone, the result is silently dropped.
         */
        @NonNull
        WeakReference<Context> contextRef;
        @NonNull
        WeakReference<Object> objectRef;
        @NonNull
        WeakReference<VideoItem2> smartPlayRef;
        @NonNull
        WeakReference<ISmartPlayAdapter> adapterRef;
        long startTime;

        SmartPlayCallback(@NonNull Context context, @NonNull Object appVideo, @NonNull VideoItem2 smartPlay, long currentTime, @NonNull ISmartPlayAdapter smartPlayAdapter) {
            contextRef = new WeakReference<>(context);
            objectRef = new WeakReference<>(appVideo);
            smartPlayRef = new WeakReference<>(smartPlay);
            adapterRef = new WeakReference<>(smartPlayAdapter);
            startTime = currentTime;
        }

        /**
         * Only context and the VideoItem2 are checked here; the app video and adapter are not
         * needed to start a cast.
         */
        public void startPlayback(VideoMetadata videoMetadata) {
            Context context = contextRef.get();
            VideoItem2 smartPlay = smartPlayRef.get();

            if (context == null || smartPlay == null) {
                return;
            }

            smartPlay.setMetadata(videoMetadata);
            VideoSessionManager.getInstance().setRequestedVideo(smartPlay, startTime);

            RemoteActivity.launch(context, AppLaunchState.EntryPoint.SMART_PLAY);
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            Context context = contextRef.get();
            Object appVideo = objectRef.get();
            VideoItem2 smartPlay = smartPlayRef.get();
            ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
            // All four references are needed to fall back to local play; if any was collected, the
            // failure is dropped and nothing plays.
            if (context == null || appVideo == null || smartPlay == null || smartPlayAdapter == null) {
                return;
            }

            Logger.d(TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to playing on phone.", smartPlay));
            // The final true marks this as a fallback play after a failed metadata fetch.
            smartPlayAdapter.playOnLocalDevice(context, appVideo, startTime, true);
        }

        @Override
        public void onSuccess(Object videoMetadata) {
            // Assumes the fetch always yields a VideoMetadata; any other type would throw
            // ClassCastException here.
            startPlayback((VideoMetadata) videoMetadata);
        }

    }

    /**
     * Callback to listen to Network events.
     */
    private INetworkManager.NetworkChangeCallback networkChangeCallback = new INetworkManager.NetworkChangeCallback() {
        @Override
        public void onNetworkInfoChange(@NonNull NetworkInfo networkInfo) {
            // Ignore updates where the connection state is equivalent to the previous state
            if ((BelsarioContext.this.networkInfo != null) &&
                    BelsarioContext.this.networkInfo.connectionStateIsEqualTo(networkInfo)) {
                Logger.d(TAG, String.format("Ignoring NetworkInfo update, connection state is unchanged: \n\tCurrent: %s\n\tNew   : %s", BelsarioContext.this.networkInfo, networkInfo));
                BelsarioContext.this.networkInfo = networkInfo;
                return;
            }

            Logger.d(TAG, "NetworkInfo Changed: " + networkInfo);

            // Each move to a connected state starts a fresh config fetch, even when a previous
            // fetch is still in flight.
            if (networkInfo.isConnectedToLocalNetwork()) {
                initOnNetwork(networkInfo);
            } else {
                onNetworkDisconnected();
            }
        }
    };

    /**
     * Called when wifi is connected; starts device discovery and fetches config.
     */
    private void initOnNetwork(NetworkInfo networkInfo) {
        // Reset on every connect so the logged fetch duration measures this attempt only; for
        // example, init at 1000 ms and success at 1450 ms logs 450.
        initTime = System.currentTimeMillis();
        this.networkInfo = networkInfo;
        Logger.d(TAG, "Init on wifi connected to network=" + networkInfo);

        Logger.d(TAG, "Starting device manager ...");
        DiscoveryManager.getInstance().onWifiActive();

        Logger.d(TAG, "Fetching config ...");
        // Both branches run asynchronously and write state, configFetchTime and the stored config
        // status.
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback() {
            @Override
            public void onSuccess(Object sdkMode) {
                onConfigFetched((SDKMode) sdkMode);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Failed fetching config!");
                state = State.INACTIVE;
                configFetchTime = -1;
                // Recording failure means the next disconnect goes to INACTIVE, not
                // WAITING_FOR_WIFI.
                LocalPreferences.setPrevConfigStatus(false);

                Logger.d(TAG, "Clearing device manager ...");
                DiscoveryManager.getInstance().onSdkInactive();

                notifySdkModeChanged(false);
            }

            public void onConfigFetched(SDKMode sdkMode) {
                configFetchTime = System.currentTimeMillis();
                long configFetchDuration = configFetchTime - initTime;
                Logger.d(TAG, "Successfully fetched config in time =" + configFetchDuration);
                state = State.ACTIVE;
                LocalPreferences.setPrevConfigStatus(true);

                Logger.d(TAG, "Enabling metrics adapter ...");
                MetricsLogger.enable();

                DiscoveryManager.getInstance().onSdkActive();

                // Any recorder from a previous fetch is stopped first so at most one
                // SenderTestManager runs at a time.
                if (testModeRecorder != null) {
                    testModeRecorder.stop();
                    testModeRecorder = null;
                }
                if (ConfigManager.getInstance().isInTestMode()) {
                    testModeRecorder = new SenderTestManager();
                    testModeRecorder.start();
                }

                // Notified last, after discovery, metrics and test mode are set up, so listeners
                // see an active SDK.
                notifySdkModeChanged(true);
            }
        });
    }

    private void onNetworkDisconnected() {
        // Clearing networkInfo makes the next network update always count as a change, never an
        // equivalent state to skip.
        this.networkInfo = null;
        initTime = -1;
        Logger.d(TAG, "Uninit on wifi disconnected");

        // Uses the result of the last config fetch, which may be from an earlier run.
        state = LocalPreferences.getPrevConfigStatus() ? State.WAITING_FOR_WIFI : State.INACTIVE;

        Logger.d(TAG, "Clearing device manager ...");
        DiscoveryManager.getInstance().onSdkInactive();

        Logger.d(TAG, "Disabling metrics ...");
        MetricsLogger.disable();

        notifySdkModeChanged(false);
    }

    @VisibleForTesting
    public void setContextForTesting(Application app) {
        this.appContext = app;
    }

    public ActivityLifecycleTracker getBelsarioManager() {
        return belsarioManager;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }
}
