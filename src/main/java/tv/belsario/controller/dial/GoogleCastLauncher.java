/*
 * Launches or joins a Google Cast receiver app through the shared GoogleCastFacade singleton,
 * keeping the callback and session state of one launch at a time. launchAppWithData records the
 * callback, join flag and app store id, then calls launchOrJoin at once when the facade is
 * connected, or connects first and lets the connect callback continue when pendingLaunch is set.
 * launchOrJoin joins when joining is forced or the running receiver app already matches the id,
 * and launches otherwise. A session id from either path is stored in the facade, while a failure
 * tears the connection down before reporting; volume and mute calls pass straight to the facade.
 */
package tv.belsario.controller.dial;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.HashMap;
import java.util.Locale;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.device.control.VolumeChangeListener;
import tv.belsario.device.control.VolumeChangeNotifier;
import tv.belsario.googlecast.command.JoinCastAppCommand;
import tv.belsario.googlecast.command.LaunchCastAppCommand;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.discovery.device.CastInstance;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.ui.config.UiConfigProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GoogleCastLauncher extends SyncDeviceController {

    private static final String TAG = "d";

    /**
     * True only between a started session and teardown or a receiver disconnect; isAppRunning
     * requires it together with a live facade connection.
     */
    private boolean appStarted;
    private String appStoreId;
    private CastDevice castDevice;
    private boolean joinOnly;
    /**
     * Holds the callback of the latest launchAppWithData call; a second call replaces it, so only
     * the newest caller hears the result.
     */
    private LaunchHandler.LaunchCallback launchCallback;
    /**
     * Tells the connect callback whether to go on to launchOrJoin; every launchAppWithData clears
     * it first and sets it only on the path that has to connect.
     */
    private boolean pendingLaunch;
    private String sessionId;
    @NonNull private final VolumeChangeNotifier listeners;

    public GoogleCastLauncher(Device device) {
        super(device);
        this.appStarted = false;
        this.castDevice = ((CastInstance) this.device.services.get(ServiceType.GOOGLECAST)).castDevice;
        this.sessionId = null;
        this.pendingLaunch = false;
        this.listeners = new VolumeChangeNotifier();
    }

    /**
     * Registered with the facade in connectGooglePlayServices and unregistered in teardown.
     */
    private Cast.Listener castListener = new Cast.Listener() {

        @Override
        public void onApplicationDisconnected(int errorCode) {
            Logger.d(TAG, "CastListener Application onApplicationDisconnected: statusCode = " + errorCode);
            // A receiver-app disconnect marks the app stopped and, if a launch callback is still
            // held, reports GENERIC_ERROR through onFailure and clears it so it cannot fire again.
            appStarted = false;
            if (launchCallback != null) {
                launchCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Google Cast listener disconnected"));
                launchCallback = null;
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            Logger.d(TAG, "CastListener onApplicationStatusChanged");
        }

        @Override
        public void onVolumeChanged() {
            Logger.d(TAG, "CastListener onVolumeChanged");

            // Notify listeners about volume change
            listeners.notifyVolumeChanged(GoogleCastFacade.getInstance().getStreamVolume(), GoogleCastFacade.getInstance().isStreamMute());
        }
    };

    /**
     * teardown runs before the error is reported, so the facade connection and session id are
     * already gone when the caller hears of the failure; the callback is cleared so a later event
     * cannot report again.
     */
    private void failLaunch(BelsarioError error) {
        this.teardown();
        if(this.launchCallback != null) {
            this.launchCallback.onError(error);
            this.launchCallback = null;
        }
    }

    /**
     * Stores the session id here and in the facade and registers the remote media player before
     * onLaunched, so both are set when the caller is told. launchCallback stays set, so a later
     * onApplicationDisconnected still reports to it.
     */
    private void onSessionStarted(String sessionId) {
        this.appStarted = true;
        this.sessionId = sessionId;
        GoogleCastFacade.getInstance().setSessionID(this.sessionId);
        GoogleCastFacade.getInstance().registerRemoteMediaPlayer();
        if(this.launchCallback != null) {
            this.launchCallback.onLaunched();
        }
    }

    private void launchOrJoin() {
        String runningAppId = GoogleCastFacade.getInstance().getRunningApplicationId();
        boolean isMatchingApp = false;
        // A null or empty running app id counts as no match. For example, if the running id equals
        // appStoreId the launcher joins even with joinOnly false; if a different app runs it
        // launches.
        if(!TextUtils.isEmpty(runningAppId)) {
            isMatchingApp =  runningAppId.equals(appStoreId);
        }

        if (this.joinOnly || isMatchingApp) {
            this.joinApp();
        } else {
            this.launchApp();
        }
    }

    /**
     * launchApp and joinApp differ only in the command they run; both send the session id to
     * onSessionStarted and any error to failLaunch.
     */
    private void launchApp() {
        Logger.d(TAG, "Launching app with appStoreID = " + this.appStoreId);
        LaunchCastAppCommand cmd = new LaunchCastAppCommand(this.appStoreId);
        cmd.execute(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String sessionId) {
                Logger.d(TAG, "Launch Google Cast Application succeeded! sessionID = " + sessionId);
                onSessionStarted(sessionId);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Launch Google Cast Application failed! error = " + error.getLocalizedMessage());
                failLaunch(error);
            }
        });
    }

    private void joinApp() {
        Logger.d(TAG, "Joining app with appStoreID = " + appStoreId);
        JoinCastAppCommand cmd = new JoinCastAppCommand(this.appStoreId);
        cmd.execute(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String sessionId) {
                Logger.d(TAG, "Joining Google Cast Application succeeded! sessionID = " + sessionId);
                onSessionStarted(sessionId);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Joining Google Cast Application failed! error = " + error.getLocalizedMessage());
                failLaunch(error);
            }
        });
    }

    /**
     * Leaves the receiver app and disconnects only when a client exists and is connected or
     * connecting; an exception from leaveApplication is logged so the disconnect still runs.
     * Listener removal and client clearing happen whenever a client exists, and sessionId is
     * cleared in every case, so enrichment then carries an empty session id.
     */
    private void teardown() {

        Logger.v(TAG, "teardown");

        if (GoogleCastFacade.getInstance().getGoogleApiClient() != null) {

            if (GoogleCastFacade.getInstance().isConnected() ||
                    GoogleCastFacade.getInstance().isConnecting()) {
                try {
                    Cast.CastApi.leaveApplication(GoogleCastFacade.getInstance().getGoogleApiClient());
                } catch (Exception ex) { Logger.w(TAG, ex.getMessage() ); }
                GoogleCastFacade.getInstance().disconnect();
                this.appStarted = false;
            }
            GoogleCastFacade.getInstance().unregisterCastListener(castListener);
            GoogleCastFacade.getInstance().clearGoogleAPIClient();
        }
        this.sessionId = null;
    }

    private void connectGooglePlayServices() {
        final Context appContext = BelsarioContext.getInstance().getAppContext();
        // The listener is registered before connect is called, so it is in place for any receiver
        // event after the connection comes up.
        GoogleCastFacade.getInstance().registerCastListener(castListener);
        GoogleCastFacade.getInstance().connect(this.castDevice, appContext, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.d(TAG, "Connected to Google Play Services!");

                // A connect that succeeds with no launch pending does nothing more; a failed
                // connect goes through failLaunch and tears down.
                if (pendingLaunch) {
                    launchOrJoin();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Failed to connect to Google Play Services: error = " + error.getLocalizedMessage());
                failLaunch(error);
            }
        });
    }

    @Override
    public void setVolume(float value) {
        GoogleCastFacade.getInstance().setStreamVolume(value);
    }

    @Override
    public void unlaunchApp(String reason) {
        this.teardown();
    }

    @Override
    public void addVolumeListener(VolumeChangeListener listener) {
        listeners.addListener(listener);
    }

    public void isAppRunning(ICommandCallback<Boolean> callback) {
        Logger.d(TAG, String.format(Locale.US, "isAppRunning: GoogleCastApiConnected = %s, appStarted = %s",
                GoogleCastFacade.getInstance().isConnected(), this.appStarted));

        // Answers true only when the facade is connected and appStarted is set; every other case
        // is an APP_NOT_RUNNING failure, never onSuccess(false).
        if (GoogleCastFacade.getInstance().isConnected() && this.appStarted) {
            if(callback != null)
                callback.onSuccess(true);
        } else {
            if(callback != null)
                callback.onFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
        }
    }

    @Override
    public void setMute(boolean on) { GoogleCastFacade.getInstance().muteStreamVolume(on); }

    @Override
    public int getMinVolume() { return 1;}

    @Override
    public void removeVolumeListener(VolumeChangeListener listener) {
        listeners.removeListener(listener);
    }

    @Override
    public void reconnect(ICommandCallback<Boolean> callback) {
        // reconnect answers with the same state check as isAppRunning.
        this.isAppRunning(callback);
    }

    @Override
    protected HashMap<String, String> buildEnrichmentData(String messageId) {
        HashMap<String, String> enrichment = super.buildEnrichmentData(messageId);
        // Adds the lower-cased session id, or an empty string when no session is active, plus the
        // CHROMECAST type name to the base map; session "ABC-12" becomes "abc-12".
        enrichment.put("session_id", sessionId == null ?  "" : sessionId.toLowerCase());
        enrichment.put("device_type", DeviceType.CHROMECAST.typeName);
        return enrichment;
    }

    @Override
    public boolean launchAppWithData(HashMap<String, String> launchData, boolean joinOnly,
                                     LaunchHandler.LaunchCallback callback) {

        this.launchCallback = callback;
        this.pendingLaunch = false;
        this.joinOnly = joinOnly;

        // Reset before reading config, so a missing config leaves "" instead of an earlier
        // launch's id; with "" launchOrJoin matches no running app and launches unless joinOnly is
        // set.
        this.appStoreId = "";
        ScreenDeviceConfig screenDeviceConfig = device.getDeviceType().getConfig();
        if(screenDeviceConfig != null) {
            this.appStoreId  = screenDeviceConfig.mAppStoreId;
        }

        // When already connected, launchOrJoin runs now; otherwise pendingLaunch makes the connect
        // callback run it later.
        if (GoogleCastFacade.getInstance().isConnected()) {
            Logger.w(TAG, "launchApp() - already connected to Google Play Services");
            this.launchOrJoin();
        } else {
            Logger.w(TAG, "launchApp() - not connected to Google Play Services, connecting");
            this.pendingLaunch = true;
            this.connectGooglePlayServices();
        }

        // Always true; the outcome arrives through the stored callback.
        return true;
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        // Always reports installed without asking the device.
        callback.onSuccess(true);
    }

    @Override
    public float getDefaultVolume() {
        return GoogleCastFacade.getInstance().getStreamVolume();
    }

    @Override
    public boolean isMuted() {
        return GoogleCastFacade.getInstance().isStreamMute();
    }

    @Override
    public boolean supportsVolume() {
        return true;
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        LayoutsConfig.ChromecastSyncType chromecastSyncType = UiConfigProvider.getInstance().getChromecastSyncType();
        SyncChannelConfig channelConfig;
        // GOOGLECAST_CUSTOM_CHANNEL selects the cast channel config; any other setting falls back
        // to createPubnubChannelConfig with "session_id", the same key buildEnrichmentData fills.
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL == chromecastSyncType) {
            channelConfig = SyncChannelConfigFactory.createGoogleCastChannelConfig();
        } else  {
            // using pubnub
            channelConfig = SyncChannelConfigFactory.createPubnubChannelConfig("session_id");
        }
        return channelConfig;
    }
}
