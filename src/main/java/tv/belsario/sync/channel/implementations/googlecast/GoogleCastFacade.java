/*
 * Holds one process-wide GoogleApiClient bound to a cast device and routes every cast operation
 * through it: connection lifecycle, custom message namespaces, media player commands and volume.
 * connect builds the client on the first call, or reconnects an idle one, and stores one pending
 * callback that onConnected or onConnectionFailed completes and then clears. Cast listener events
 * and RemoteMediaPlayer status updates are fanned out to listeners kept in copy-on-write sets.
 * Media commands need registerRemoteMediaPlayer to have created the player; each player command
 * does nothing when the client or player is null. disconnect drops the client, so later calls do
 * nothing until connect builds a new one.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
 * Wraps the GoogleApiClient cast connection, custom channels and media control
 */
public class GoogleCastFacade implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks
{
    // Message log tag for this class
    private static final String LOG_TAG = "GoogleCastFacade";

    /**
     * volatile is what makes double-checked locking correct: without it, another thread could see
     * a reference to a partly built instance.
     */
    private static volatile GoogleCastFacade sGoogleCastFacade;

    /**
     * Guards only the creation of the singleton.
     */
    private static Object lock = new Object();

    public static GoogleCastFacade getInstance() {
        // Double check locking pattern
        if (sGoogleCastFacade == null) {
            synchronized (lock) {
                if (sGoogleCastFacade == null) {
                    sGoogleCastFacade = new GoogleCastFacade();
                }
            }
        }

        return sGoogleCastFacade;
    }

    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds only one pending connect callback. A second connect call before completion replaces
     * the first, and the first then never fires.
     */
    private ICommandCallback mConnectionCallback;
    /**
     * Set by onConnectionSuspended and cleared by the next onConnected, which then recreates the
     * media player.
     */
    private boolean mIsSuspended = false;

    /**
     * Only stored and returned here.
     */
    private String mSessionID;

    /**
     * Passed into CastOptions when the client is built. Iterating a CopyOnWriteArraySet walks a
     * snapshot, so a listener may unregister itself during its own callback without breaking the
     * loop.
     */
    private Cast.Listener mCastListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.d(LOG_TAG, "Application disconnected with status=" + statusCode);
            for(Cast.Listener listener : mCastStatusListeners) {
                listener.onApplicationDisconnected(statusCode);
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            Logger.d(LOG_TAG, "Application status changed");
            for(Cast.Listener listener : mCastStatusListeners) {
                listener.onApplicationStatusChanged();
            }
        }

        @Override
        public void onVolumeChanged() {
            Logger.d(LOG_TAG, "CastListener onVolumeChanged");
            for(Cast.Listener listener : mCastStatusListeners) {
                listener.onVolumeChanged();
            }
        }
    };

    private RemoteMediaPlayer mRemoteMediaPlayer;
    /**
     * Installed on every new RemoteMediaPlayer so that status updates reach each registered
     * listener.
     */
    private RemoteMediaPlayer.OnStatusUpdatedListener mRemoteMediaPlayerStatusUpdatedListener =  new RemoteMediaPlayer.OnStatusUpdatedListener() {
        @Override
        public void onStatusUpdated() {
            Logger.v(LOG_TAG, "RemoteMediaPlayer onStatusUpdated");
            for(RemoteMediaPlayer.OnStatusUpdatedListener listener : mRemoteMediaPlayerStatusListeners) {
                listener.onStatusUpdated();
            }
        }
    };

    /**
     * Being sets, registering the same listener twice still delivers each event to it only once.
     */
    private CopyOnWriteArraySet<Cast.Listener> mCastStatusListeners = new CopyOnWriteArraySet<Cast.Listener>();
    private CopyOnWriteArraySet<RemoteMediaPlayer.OnStatusUpdatedListener> mRemoteMediaPlayerStatusListeners = new CopyOnWriteArraySet<RemoteMediaPlayer.OnStatusUpdatedListener>();

    private GoogleCastFacade() { }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setSessionID(String sessionID) {
        mSessionID = sessionID;
    }

    public String getSessionID() {
        return mSessionID;
    }

    /**
     * Drops the reference without disconnecting it, unlike disconnect.
     */
    public void clearGoogleAPIClient() {
        mGoogleApiClient = null;
    }

    public void connect(CastDevice selectedDevice, Context context, ICommandCallback<Boolean> cb) {

        Logger.d(LOG_TAG, "Connecting to Google Play Services...");
        // Stored before branching so the asynchronous connection callbacks can complete it later.
        mConnectionCallback = cb;

        // selectedDevice and context are used only when building a client. A later call with a
        // different device reuses the existing client, which stays bound to the first device.
        if (mGoogleApiClient == null) {
            //If mGoogleApiClient is null, then create the connection.
            Logger.d(LOG_TAG, "Acquiring a new connection to Google Play services for "
                    + selectedDevice.getFriendlyName());

            Cast.CastOptions.Builder apiOptionsBuilder = new Cast.CastOptions
                    .Builder(selectedDevice, mCastListener).setVerboseLoggingEnabled(true);
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        } else {
            // An idle client is reconnected to the device it was built with.
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                // If mGoogleApiClient is not null and not connected AND not connecting,
                // then reconnect the existing one.
                Logger.d(LOG_TAG, "Connecting with previous GoogleApiClient...");
                mGoogleApiClient.connect();
            } else {
                // Otherwise, If we already have an open channel,
                // then use it.
                Logger.d(LOG_TAG, "GoogleApiClient is already connected to Google Play Services");
                // Already connected: success is reported at once. While still connecting, the
                // callback stays pending for onConnected or onConnectionFailed. The
                // callback is cleared so it fires only once.
                if (mConnectionCallback != null && mGoogleApiClient.isConnected()) {
                    mConnectionCallback.onSuccess(true);
                    mConnectionCallback = null;
                }
            }
        }
    }

    public boolean isConnected() {
        if (mGoogleApiClient == null) {
            return false;
        }

        return mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        if (mGoogleApiClient == null) {
            return false;
        }

        return mGoogleApiClient.isConnecting();
    }

    /**
     * Returns null when there is no client, when the metadata is null, or on any other exception,
     * which is logged as a warning.
     */
    public String getRunningApplicationId()
    {

        String openedApplication = null;

        try {
            openedApplication =  Cast.CastApi.getApplicationMetadata(mGoogleApiClient).getApplicationId();
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }

        return openedApplication;
    }

    /**
     * Paused and buffering count as active playback here. Idle, unknown or missing status returns
     * false.
     */
    public boolean isVideoPlaying() {
        if (mRemoteMediaPlayer == null || mRemoteMediaPlayer.getMediaStatus() == null) {
            return false;
        }

        return (MediaStatus.PLAYER_STATE_PLAYING == mRemoteMediaPlayer.getMediaStatus().getPlayerState() ||
                MediaStatus.PLAYER_STATE_PAUSED == mRemoteMediaPlayer.getMediaStatus().getPlayerState() ||
                MediaStatus.PLAYER_STATE_BUFFERING == mRemoteMediaPlayer.getMediaStatus().getPlayerState());
    }

    public void disconnect() {
        Logger.d(LOG_TAG, "Disconnecting from GoogleApiClient...");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            // Clearing the reference makes the next connect build a new client, possibly for a
            // different device.
            mGoogleApiClient = null;
        }
    }

    /**
     * true only means the registration call did not throw; the connection state is not checked.
     * Registering is what routes messages on channelID to the given callback.
     */
    public boolean addCustomChannel(@NonNull String channelID, @NonNull Cast.MessageReceivedCallback messageReceivedCallback) {
        boolean result = false;

        if (mGoogleApiClient != null) {
            try {
                Cast.CastApi.setMessageReceivedCallbacks(
                        mGoogleApiClient,
                        channelID,
                        messageReceivedCallback);

                result = true;
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Error adding custom channel : " + e.getLocalizedMessage());
            }
        }

        return result;
    }

    public void removeCustomChannel(@NonNull String channelID) {
        if (mGoogleApiClient != null) {
            try {
                Cast.CastApi.removeMessageReceivedCallbacks(mGoogleApiClient, channelID);
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Error removing custom channel : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * On the success path, the callback fires later from the returned Status. Failure is reported
     * synchronously when there is no client or sendMessage throws.
     */
    public void sendMessage(@NonNull String channelID, @NonNull String message, @Nullable final ICommandCallback<Boolean> callback) {
        if (mGoogleApiClient != null) {
            try {
                Cast.CastApi.sendMessage(mGoogleApiClient, channelID, message)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                if (status.isSuccess()) {
                                    if (callback != null) {
                                        callback.onSuccess(true);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED"));
                                    }
                                }
                            }
                        });

                // Returning here keeps the shared failure report below from also firing after a
                // successful hand-off.
                return;
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Error sending message on custom channel : " + e.getLocalizedMessage());
            }
        }

        // Report failure if the message could not be sent
        if (callback != null) {
            callback.onFailure(BelsarioError.newError("COMMAND_FAILED"));
        }
    }

    // ----------------------------------------------------------------------------------
    // <GoogleApiClient.ConnectionCallbacks> delegate
    // ----------------------------------------------------------------------------------
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Logger.d(LOG_TAG, "GoogleApiClient onConnected() [CONNECTED]");

        // isConnected is false when the client is null or not connected; the pending callback is
        // then left in place.
        if (!isConnected()) {
            return;
        }

        // The media player is recreated here only after a suspension. On a first connection,
        // registerRemoteMediaPlayer must be called separately, or player commands keep doing
        // nothing.
        if(mIsSuspended) {
            mIsSuspended = false;
            registerRemoteMediaPlayer();
        }

        if (mConnectionCallback != null) {
            mConnectionCallback.onSuccess(true);
            mConnectionCallback = null;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.d(LOG_TAG, "GoogleApiClient onConnectionSuspended() [SUSPENDED]");
        // Only a flag is set; channels and the player are left untouched until onConnected.
        mIsSuspended = true;
    }

    // ----------------------------------------------------------------------------------
    // <GoogleApiClient.OnConnectionFailedListener> delegate
    // ----------------------------------------------------------------------------------
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.d(LOG_TAG, "GoogleApiClient onConnectionSuspended() [FAILED] error = " + connectionResult.getErrorMessage());

        // Bubble up information on why connection failed
        if (mConnectionCallback != null) {
            // The Play Services error message is passed up to the connect caller, and the callback
            // is cleared so it fires once.
            mConnectionCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", connectionResult.getErrorMessage()));
            mConnectionCallback = null;
        }
    }

    /**
     * Registered listeners receive every Cast.Listener event relayed by mCastListener.
     */
    public void registerCastListener(Cast.Listener cl) {
        mCastStatusListeners.add(cl);
    }

    public void unregisterCastListener(Cast.Listener cl) {
        mCastStatusListeners.remove(cl);
    }

    /**
     * Loads with autoplay on, starting at expectedCurPosInMillis, with no active tracks or custom
     * data. The result is only logged, so the caller learns nothing of failure. belsarioMediaInfo
     * is dereferenced for logging before the try, so a null argument throws here.
     */
    public void load(MediaInfo belsarioMediaInfo, long expectedCurPosInMillis) {
        Logger.d(LOG_TAG, String.format("command: load %s", belsarioMediaInfo.getContentId()));
        try {
            if (mGoogleApiClient == null || mRemoteMediaPlayer == null) {
                Logger.w(LOG_TAG, String.format("Unable to send load command - %s %s", mGoogleApiClient != null, mRemoteMediaPlayer != null));
                return;
            } else {
                mRemoteMediaPlayer.load(mGoogleApiClient, belsarioMediaInfo, true, expectedCurPosInMillis, null, null)
                    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (result != null) {
                                Status status = result.getStatus();
                                if (status != null) {
                                    Logger.d(LOG_TAG, "command: load - success = " + status.isSuccess());
                                    Logger.d(LOG_TAG, "command: load - " + result.getStatus().toString());
                                } else {
                                    Logger.d(LOG_TAG, "command: load - result status is null");
                                }
                            } else {
                                Logger.d(LOG_TAG, "command: load - result is null");
                            }
                        }
                    });
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public void play() {
        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                Logger.d(LOG_TAG, "command: play");
                // The play result is ignored, unlike pause, which logs its outcome.
                mRemoteMediaPlayer.play(mGoogleApiClient);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public void pause() {
        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                Logger.d(LOG_TAG, "command: pause");
                mRemoteMediaPlayer.pause(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult result) {
                                // The pause outcome is only logged; callers get no status.
                                if (result.getStatus().isSuccess()) {
                                    Logger.v(LOG_TAG, "Pause command sent successfully");
                                } else {
                                    Logger.e(LOG_TAG, "Error sending Pause command: " + result.getStatus().getStatusCode());
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public void stop() {
        Logger.d(LOG_TAG, "command: stop");
        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                mRemoteMediaPlayer.stop(mGoogleApiClient);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public void seek(long expectedCurPositionInMillis) {
        Logger.d(LOG_TAG, "command: seek to position " + expectedCurPositionInMillis);
        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                mRemoteMediaPlayer.seek(mGoogleApiClient, expectedCurPositionInMillis);

            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public void setActiveTracks(long[] activeTracks) {
        Logger.d(LOG_TAG, "command: set active tracks");
        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                mRemoteMediaPlayer.setActiveMediaTracks(mGoogleApiClient, activeTracks);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public void requestStatus() {
        Logger.d(LOG_TAG, "command: request status");
        try {
            if (mGoogleApiClient != null && mRemoteMediaPlayer != null) {
                mRemoteMediaPlayer.requestStatus(mGoogleApiClient);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    @Nullable
    public MediaStatus getMediaStatus() {
        Logger.v(LOG_TAG, "command: get media status");
        MediaStatus mediaStatus = null;
        try {
            if (mRemoteMediaPlayer != null) {
                mediaStatus = mRemoteMediaPlayer.getMediaStatus();
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
        return mediaStatus;
    }

    public void setStreamVolume(float progress) {
        try {
            // Unlike the other volume methods, this requires a connected client. A muted stream is
            // unmuted first when progress is above zero: for example, muted with progress 0.5
            // unmutes and sets 0.5, while progress 0 leaves it muted and sets 0.0.
            if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                if(isStreamMute()) {
                    if(progress > 0) {
                        muteStreamVolume(false);
                    }
                }
                Cast.CastApi.setVolume(mGoogleApiClient, (double) progress);
            }
        } catch (IOException e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public float getStreamVolume() {
        // Yields 0 when there is no client or the call throws, which cannot be told apart from a
        // real zero volume.
        float volume = 0;
        try {
            if (mGoogleApiClient != null) {
                volume = (float) Cast.CastApi.getVolume(mGoogleApiClient);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }

        return volume;
    }

    public void muteStreamVolume(boolean mute) {
        try {
            if(mGoogleApiClient != null) {
                Cast.CastApi.setMute(mGoogleApiClient, mute);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    public boolean isStreamMute() {
        // Yields false when there is no client or the call throws.
        boolean result = false;
        try {
            if(mGoogleApiClient != null) {
                result = Cast.CastApi.isMute(mGoogleApiClient);
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
        return result;
    }

    public void registerRemoteMediaPlayer() {
        Logger.d(LOG_TAG, "Registering messaged received");

        // Each call makes a new player that replaces the earlier one, and listeners registered
        // with the facade carry over. The player exists even without a client, but commands still
        // do nothing because they also check the client.
        mRemoteMediaPlayer = new RemoteMediaPlayer();
        mRemoteMediaPlayer.setOnStatusUpdatedListener(mRemoteMediaPlayerStatusUpdatedListener);

        if(mGoogleApiClient == null) {
            return;
        }
        try
        {
            // Registers the media namespace as a message channel so the player receives the
            // receiver's media messages.
            Cast.CastApi.setMessageReceivedCallbacks(
                    mGoogleApiClient,
                    mRemoteMediaPlayer.getNamespace(),
                    mRemoteMediaPlayer);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception while creating media channel"
                    + e.getLocalizedMessage());
        }

        try {
            // An initial status request fills the player's MediaStatus, which getMediaStatus and
            // isVideoPlaying read. The outcome is only logged.
            mRemoteMediaPlayer.requestStatus(mGoogleApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {

                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {

                    if (!mediaChannelResult.getStatus().isSuccess()) {
                        Logger.e(LOG_TAG, "Failed to request status.");
                    } else {
                        Logger.e(LOG_TAG, "Received requested status.");
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }

    }

    /**
     * Registered listeners are told of every status update from the current player, including
     * players recreated after a suspension.
     */
    public void registerRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        mRemoteMediaPlayerStatusListeners.add(listener);
    }

    public void unRegisterRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        mRemoteMediaPlayerStatusListeners.remove(listener);
    }
}
