/*
 * Keeps the model of what plays on the cast receiver: a current video with its position, a
 * requested video waiting to be started, and a video staged for the cast icon. It registers on the
 * connected device's sync channel; status messages there update or clear the current video and are
 * re-emitted to this emitter's own receivers. Connecting to a new screen reads the playback
 * snapshot and starts any pending requested video through StartVideoTransaction. Videos known only
 * by GUID have their metadata fetched in the background, and the result is swapped in only if the
 * GUID still matches. Play, pause, seek and stop go to the connected device's controller.
 */
package tv.belsario.video2;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.core.devices.model.Device;
import tv.belsario.core.remote.protocols.cast.sync.channel.CastChannel;
import tv.belsario.core.remote.protocols.cast.sync.channel.PlaybackSnapshot;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoItem2;

public class VideoSessionManager extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver {

    /**
     * The runtime simple class name, used as the log tag.
     */
    private final String logTag;

    // Singleton instance
    private static VideoSessionManager instance;

    // Current Video
    private VideoItem2 currentVideo;
    private long currentPosition;

    // Requested Cast icon video
    private VideoItem2 requestedCastIconVideo;
    private long requestedCastIconPosition;


    // Requested Video
    private VideoItem2 requestedVideo;
    private long requestedPosition;
    /**
     * Reset to false by every setter or switch of the requested video; here it is only read
     * through isAutoPlayDisabled and dumpState.
     */
    private boolean autoPlayDisabled;

    // Receivers

    // Receiver connected to the device from where we are casting
    private Device connectedDevice;

    /**
     * Holds this manager's transaction; its in-progress flag, counter and saved video are static,
     * so all instances share them.
     */
    private StartVideoTransaction startTransaction;

    /**
     * Creates the instance lazily on the first call; the public constructor still allows further
     * instances.
     */
    public static VideoSessionManager getInstance() {
        if (null == instance)
            instance = new VideoSessionManager();
        return instance;
    }

    public VideoSessionManager() {
        logTag = this.getClass().getSimpleName();
        startTransaction = new StartVideoTransaction(this);
    }

    /**
     * Starts the requested video on the connected device
     */
    private void startVideo(final ICommandCallback<Boolean> callback, final boolean replacePending, final boolean synchronous) {

        // Needs a connected device, because its screen type selects the stream info.
        if (connectedDevice == null) {
            Logger.e(logTag, "start: Error - connectedDevice is null");
            if (callback != null) {
                callback.onFailure(BelsarioError.newError(""));
            }
            return;
        }

        ScreenType screenType = connectedDevice.getDeviceType().getScreenType();

        // Rejects when nothing is requested or when the requested GUID is already current,
        // compared without case; for example, current "abc" and requested "ABC" fail.
        if (requestedVideo == null || (currentVideo != null && currentVideo.getGuid().equalsIgnoreCase(requestedVideo.getGuid()))) {
            Logger.e(logTag, "start: Error - Requesting video\n" + requestedVideo + "\nCurrentVideo "
                    + currentVideo + "\n");
            if (callback != null) {
                callback.onFailure(BelsarioError.newError(""));
            }
            return;
        }

        // Stream info has to be fetched successfully before the start transaction runs; the info
        // object itself is not used here.
        requestedVideo.fetchStreamInfo(screenType, new ICommandCallback<VideoStreamInfo>() {
            @Override
            public void onSuccess(VideoStreamInfo videoStreamInfo) {
                // Runs inside the fetch callback, so the transaction reads whatever requested
                // video the model holds at that later moment.
                startTransaction.execute(callback, replacePending, synchronous);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Log.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideo);
                Logger.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideo);
                if (callback != null) {
                    // A stream info failure is passed to the caller unchanged, and no transaction
                    // starts.
                    callback.onFailure(error);
                }
            }
        });

    }

    private void notifyCurrentVideoUpdated() {
        // Local broadcast inside the app, telling listeners to read the current video again.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getAppContext()).sendBroadcast(new Intent("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
    }

    /**
     * Reacts only to the DISCONNECTED and SCREEN_CONNECTED states. The same screen changes
     * nothing, no screen disconnects, and a different screen replaces the old one.
     */
    public void onConnectedDeviceStateChange() {

        DeviceConnectionManager mConnectionManager = DeviceConnectionManager.getInstance();

        DeviceConnectionManager.ConnectionState mConnectionState = mConnectionManager.getState();
        Device mConnectedScreen = mConnectionManager.getConnectedScreen();

        if (mConnectionState == DeviceConnectionManager.ConnectionState.DISCONNECTED || mConnectionState == DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED) {

            Logger.d(logTag, "onConnectedDeviceStateChange");

            // If the same device, do nothing
            if (null != connectedDevice && connectedDevice.equals(mConnectedScreen)) {
                // noop
            } else {

                // disconnect emits FAILED for the current video and clears it.
                if (mConnectedScreen == null) {
                    disconnect();
                } else {

                    // The old screen is disconnected first, so its channel stops delivering to
                    // this receiver.
                    if (null != connectedDevice) {
                        // not the same device and current connectedDevice is present
                        disconnect();
                    }
                    // We are connected to a new screen
                    connectedDevice = mConnectedScreen;
                    // From here on, onReceive gets this device's sync messages.
                    connectedDevice.controller.getChannel().addReceiver(this);

                    // When VIP is available, the channel is cast to CastChannel and its snapshot
                    // seeds the current video and position through updateVideo.
                    if (connectedDevice.controller.isVipAvailable()) {
                        Logger.d(logTag, String.format("[%s] VIP on device", connectedDevice.name));
                        PlaybackSnapshot playbackSnapshot = ((CastChannel) connectedDevice.controller.getChannel()).getPlaybackSnapshot();
                        updateVideo(playbackSnapshot.guid, playbackSnapshot.live, playbackSnapshot.position, playbackSnapshot.duration);

                    } else {
                        Logger.d(logTag, String.format("[%s] NO VIP on device", connectedDevice.name));
                    }

                    // If there is a requested video, then start it to make up for missing video
                    boolean currentIsPresent = requestedVideo != null && currentVideo != null && currentVideo.getGuid().equals(requestedVideo.getGuid());

                    // Starts the pending requested video unless the snapshot already shows it as
                    // current. It does not replace a transaction in progress and uses the
                    // asynchronous path.
                    if (requestedVideo != null && !currentIsPresent) {

                        Logger.v(logTag, String.format("Starting video from model: [\"%s\" %s on %s", requestedVideo.getTitle(), requestedPosition, mConnectedScreen.name));

                        startVideo(new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                onStarted(aBoolean);
                            }
                            
                            @Override
                            public void onFailure(BelsarioError error) {
                                Logger.e(logTag, "Start video from model failure");
                            }

                            // Only called from onSuccess above; it just logs.
                            public void onStarted(Boolean started) {
                                Logger.v(logTag, "Start video from model success");
                            }
                        }, false, false);
                    }
                }

            }
        }
    }

    /**
     * Returns true only if a current video existed. INTERRUPTED is emitted and the current video
     * is cleared even when no controller is available to stop it.
     */
    public boolean stop(String reason) {
        if (currentVideo != null) {
            Logger.d(logTag, "Calling stop on " + currentVideo);
            if (connectedDevice != null && connectedDevice.controller != null) {
                connectedDevice.controller.stopVideo(currentVideo, reason);
            }

            VideoStatusMessage message = new VideoStatusMessage();
            message.setGUID(currentVideo.getGuid());
            message.setVideoStatus("INTERRUPTED");
            emit(message);

            clearCurrent();
            return true;
        }
        return false;
    }

    /**
     * StartVideoTransaction uses the result to choose the longer start delay.
     */
    public boolean stopImplicitly() {
        return stop("stop_implicit");
    }

    /**
     * A new request re-enables autoplay. A video that is not playable triggers a metadata fetch,
     * which replaces requestedVideo if its GUID still matches when the fetch returns.
     */
    public void setRequestedVideo(VideoItem2 videoItem, long position) {

        requestedVideo = videoItem;
        requestedPosition = position;
        autoPlayDisabled = false;

        if (requestedVideo != null && !requestedVideo.isPlayable()) {
            // Start fetching immediately
            fetchVideoInfo(requestedVideo.getMetadata().getGUID());
        }

        Logger.d(logTag, "After setRequestedVideo\n" + dumpState());
    }

    /**
     * The default start replaces a pending transaction and uses the synchronous path.
     */
    public void start(ICommandCallback<Boolean> callback) {
        // Default behaviour is to replace the pending transaction
        startVideo(callback, true, true);
    }

    public void setAutoPlayDisabled(boolean autoPlayDisabled) {
        this.autoPlayDisabled = autoPlayDisabled;
    }

    public void play() {
        // Play, pause and seek do nothing when there is no current video or no controller.
        if (currentVideo != null && connectedDevice != null && connectedDevice.controller != null) {
            Logger.d(logTag, "Calling play on " + currentVideo);
            connectedDevice.controller.resumeVideo(currentVideo);
        }
    }

    public void pause() {
        if (currentVideo != null && connectedDevice != null && connectedDevice.controller != null) {
            Logger.d(logTag, "Calling pause on " + currentVideo);
            connectedDevice.controller.pauseVideo(currentVideo);
        }
    }

    public void seek(long position) {
        if (currentVideo != null && connectedDevice != null && connectedDevice.controller != null) {
            Logger.d(logTag, "Calling seek on " + currentVideo + " to " + position);
            connectedDevice.controller.seekVideo(currentVideo, position);
        }
    }

    /*
     * vPAS Message processing
     */

    public void replaceCurrentVideo(String videoGUID) {
        // Holding the new GUID first lets the fetch below replace currentVideo, because
        // onVideoFetched needs a matching current GUID. A matching requestedVideo is replaced too.
        VideoItem2 tmpVideo = new VideoItem2();
        // A placeholder that holds only the GUID becomes current, so the fetch below can replace
        // it.
        tmpVideo.setGuid(videoGUID);
        currentVideo = tmpVideo;
        currentPosition = 0;
        fetchVideoInfo(videoGUID);
    }

    /**
     * A new GUID installs a placeholder and then copies the requested video or fetches metadata;
     * the same GUID only updates the position. Example: current "a" at 10, updateVideo("a", false,
     * 42, d) just sets the position to 42.
     */
    public void updateVideo(String videoGUID, boolean isLive, long videoPosition, long videoDuration) {
        // WORKAROUND: If there is no guid change, just update the position
        if (currentVideo == null || !currentVideo.getGuid().equals(videoGUID)) {
            VideoItem2 tmpVideo = new VideoItem2();
            tmpVideo.setGuid(videoGUID);
            tmpVideo.setLive(isLive);
            currentVideo = tmpVideo;
            currentPosition = videoPosition;

            // Copying the requested video avoids a fetch when its metadata is already known.
            if (requestedVideo != null && videoGUID.equals(requestedVideo.getGuid())) {
                // Just copy a requested one if the content info is not fetched already
                currentVideo = requestedVideo.copy();
            } else {
                fetchVideoInfo(videoGUID);
            }

            Logger.d(logTag, "Updated with new video\n " + dumpState());
        }

        // Applied in both cases, so the position always follows the latest update.
        currentPosition = videoPosition;
    }

    /**
     * Each call starts an independent fetch. The result is applied to the current and the
     * requested video only where their GUIDs still match, so a result for a video that has since
     * changed is dropped; a failure is only logged.
     */
    public void fetchVideoInfo(String videoGUID) {
        VideoItem2 tmpVideoItem = new VideoItem2();
        tmpVideoItem.fetchVideo(videoGUID, new ICommandCallback<VideoItem2>() {
            @Override
            public void onSuccess(VideoItem2 videoItem) {
                onVideoFetched(videoItem);
            }

            public void onVideoFetched(VideoItem2 videoItem) {
                // Set the video only if it is in the model, the model GUID and the videoGUID match
                if (currentVideo != null && currentVideo.getGuid().equals(videoItem.getGuid())) {
                    // The fetched object itself is stored, not a copy, and listeners are notified
                    // only for this change.
                    currentVideo = videoItem;
                    Logger.d(logTag, "Fetched current video info\n" + VideoSessionManager.this.dumpState());

                    // Notify that the current video info was updated
                    notifyCurrentVideoUpdated();
                }
                if (requestedVideo != null && requestedVideo.getGuid().equals(videoItem.getGuid())) {
                    // If both GUIDs match, current and requested end up holding the same fetched
                    // object.
                    requestedVideo = videoItem;
                    Logger.d(logTag, "Fetched requested video info\n" + VideoSessionManager.this.dumpState());
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(logTag, String.format("[%s] Failed to fetch videoInfo  %s", videoGUID, error.getMessage()));
            }
        });
    }

    /*
     * Getters and operations on current and requested videos
     */

    public void setCurrentVideo(VideoItem2 videoItem, long position) {
        // Stores a copy, so videoItem must be non-null.
        currentVideo = videoItem.copy();
        currentPosition = position;
    }

    public VideoItem2 getRequestedVideo() {
        return requestedVideo;
    }

    public long getRequestedPosition() {
        return requestedPosition;
    }

    /**
     * Staged apart from the requested video until switchCastIconToRequested moves it over.
     */
    public void setRequestedCastIconVideo(VideoItem2 videoItem2, long position) {
        requestedCastIconVideo = videoItem2;
        requestedCastIconPosition = position;
        Logger.d(logTag, "After setRequestedCastIconVideo\n" + dumpState());
    }

    public VideoItem2 getRequestedCastIconVideo() {
        return requestedCastIconVideo;
    }

    public void switchCastIconToRequested() {
        // Needs a staged video; the staging slot is emptied after the move.
        requestedVideo = requestedCastIconVideo.copy();
        requestedPosition = requestedCastIconPosition;
        requestedCastIconVideo = null;
        requestedCastIconPosition = 0;
        Logger.d(logTag, "After switchCastIconVideoToRequestedVideo\n" + dumpState());
    }

    public VideoItem2 getCurrentVideo() {
        return currentVideo;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public boolean isAutoPlayDisabled() {
        return autoPlayDisabled;
    }

    /*
     * Moving state accros the model
     */

    public void saveCurrentToRequested() {
        // Needs a current video; the requested video becomes a copy of it at the current position.
        requestedVideo = currentVideo.copy();
        requestedPosition = currentPosition;
        autoPlayDisabled = false;
        Logger.d(logTag, "After saveCurrentToRequestedVideo\n" + dumpState());
    }

    public void switchRequestedToCurrent() {
        // Needs a requested video, which becomes current and is then cleared.
        currentVideo = requestedVideo.copy();
        currentPosition = requestedPosition;
        requestedVideo = null;
        requestedPosition = 0;
        autoPlayDisabled = false;
        Logger.d(logTag, "After switchRequestedToCurrentVideo\n" + dumpState());
    }

    /*
     * Clearing the state
     */
    public void clearCurrent() {
        currentVideo = null;
        currentPosition = 0;
        Logger.d(logTag, "After clearCurrentVideo\n" + dumpState());
    }

    /**
     * Resets the current video, the requested video and autoplay in one call.
     */
    public void clearRequestedAndCurrent() {
        clearCurrent();
        requestedVideo = null;
        requestedPosition = 0;
        autoPlayDisabled = false;
        Logger.d(logTag, "After clearRequestedAndCurrentVideo\n" + dumpState());
    }

    /*
     * Disconnections
     */

    public void disconnect() {

        // Without a connected device this does nothing.
        if (null != this.connectedDevice) {

            if (connectedDevice.controller != null) {
                // The receiver is removed first, so no further messages arrive while the state is
                // torn down.
                connectedDevice.controller.getChannel().removeReceiver(this);
            }

            if (currentVideo != null) {

                VideoStatusMessage emitStatus = new VideoStatusMessage();
                emitStatus.setGUID(currentVideo.getGuid());
                // Receivers are told the current video FAILED before it is cleared.
                emitStatus.setVideoStatus("FAILED");
                emit(emitStatus);
            }

            // Clear current but not sent
            clearCurrent();
            // Nullify the connectedDevice at the end
            connectedDevice = null;
        }
    }

    /**
     * Builds a multi-line snapshot for logs; the autoplay line prints the negation of
     * autoPlayDisabled.
     */
    private String dumpState() {

        String dump = "\n------------------------------------\nCurrent Video Model\n------------------------------------\n"
                + "CurrentVideoInfo               = " + currentVideo
                + "\nCurrentVideoPosition           = " + currentPosition
                + "\nRequestedCastIconVideoInfo     = " + requestedCastIconVideo
                + "\nRequestedCastIconVideoPosition = " + requestedCastIconPosition
                + "\nRequestedVideoInfo             = " + requestedVideo
                + "\nRequestedVideoPosition         = " + requestedPosition
                + "\nRequestedVideoAutoPlay         = " + !autoPlayDisabled
                + "\n------------------------------------\n";

        return dump;
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        Logger.v(logTag, "" + "Sync message update: " + syncMessage.toString());

        // Only VideoStatusMessage instances are handled; any other message is only logged.
        if (syncMessage instanceof VideoStatusMessage) {

            VideoStatusMessage vsMessage = (VideoStatusMessage) syncMessage;

            // Terminal cases: video status FINISHED, INTERRUPTED or FAILED, or ad status
            // INTERRUPTED.
            if ("FINISHED".equals(vsMessage.getVideoStatus()) || "INTERRUPTED".equals(vsMessage.getVideoStatus()) || "INTERRUPTED".equals(vsMessage.getAdStatus()) || "FAILED".equals(vsMessage.getVideoStatus())) {
                // Update only if the current one is being to be terminated
                if (currentVideo != null && vsMessage.getGUID().equals(currentVideo.getGuid())) {
                    // Terminal messages for any GUID other than the current one are neither
                    // forwarded nor applied.
                    Logger.d(logTag, "Current video finished/interrupted/failed");
                    // Forward the termination event
                    emit(vsMessage);
                    // Clear the current video
                    clearCurrent();
                }
            } else {

                // Update the state only if receiving hello message of a video in progress
                if (syncMessage instanceof HelloMessage && !((HelloMessage) syncMessage).isVideoInProgress()) {
                    // A hello message with no video in progress leaves the state alone and is not
                    // forwarded.
                    return;
                }

                // Any other status updates the current video and position before it is re-emitted.
                updateVideo(vsMessage.getGUID(), vsMessage.isLive(), vsMessage.getVideoPosition(), vsMessage.getVideoDuration());
                emit(vsMessage);

            }
        }
    }
}
