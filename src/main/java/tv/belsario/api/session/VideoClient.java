package tv.belsario.api.session;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.video2.VideoSessionManager;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;

/**
 * A convenience class for handling common interactions with videos on a TV.
 *
 */

public class VideoClient {

    private VideoSessionManager videoModel;
    private VideoStatus videoStatus;
    private final CopyOnWriteArraySet<VideoStatusListener> listeners;
    /**
     * One shared receiver instance is registered and removed by identity, so the same object must
     * be passed to both addReceiver and removeReceiver.
     */
    private SyncMessageEmitter.SyncMessageReceiver messageReceiver = new SyncMessageEmitter.SyncMessageReceiver() {
        @Override
        public void onReceive(final SyncMessage message) {
            // Messages may arrive off the main thread; parsing and dispatch are moved to the UI
            // thread so listeners always run there.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    VideoStatus newStatus = VideoStatusParser.fromSyncMessage(message);
                    // A null result means the message was not a video status message and is
                    // dropped without notifying anyone.
                    if (newStatus != null) {
                        dispatchVideoStatus(newStatus);
                    }
                }
            });
        }
    };
    /**
     * Listens for changes in {@link tv.belsario.api.session.VideoStatus}s.
     */
    public interface VideoStatusListener {

        /**
         * The remote device has changed state.  This could include anything
         * from changing from IDLE to PLAYING to QUEUE updates.
         *
         * @param newVideoStatus TV's updated video status.
         */
        void onVideoStatusUpdated(VideoStatus newVideoStatus);
    }

    /**
     * Instantiates a new instance of {@code VideoClient}.
     *
     * @param currentVideoModel CurrentVideoModel
     */
    VideoClient(VideoSessionManager currentVideoModel) {
        listeners = new CopyOnWriteArraySet<VideoStatusListener>();
        videoStatus = new VideoStatus();

        this.videoModel = currentVideoModel;
    }

    /**
     * Clears all listeners and disassociates the CurrentVideoModel which
     * communicates playback updates from the TV.
     */
    void release() {
        // The receiver is not removed from the model here, so a model that outlives this client
        // may still deliver messages; with no listeners left they only update the cached status.
        listeners.clear();
        this.videoModel = null;
    }

    //--------------------------------------------------
    // Public API
    //--------------------------------------------------

    /**
     * Adds a {@link tv.belsario.api.session.VideoClient.VideoStatusListener} to the set of listeners
     * for playback updates. If this is the first one added, it will initialize the
     * sync Channel to start receiving messages
     *
     * @param listener {@link tv.belsario.api.session.VideoClient.VideoStatusListener} to be added to the set of listeners.
     */
    public void addVideoStatusListener(VideoStatusListener listener) {
        // The receiver is registered only on the empty-to-non-empty transition, before adding, so
        // it is attached once however many listeners join.
        if (listeners.isEmpty() && this.videoModel != null) {
            this.videoModel.addReceiver(messageReceiver);
        }
        listeners.add(listener);
    }

    /**
     * Returns the current set video status for the TV. Note that if the
     * CurrentVideoModel is null or has no current video then this
     * will return an empty status.
     *
     * @return {@link tv.belsario.api.session.VideoStatus} which holds the current status for
     * the remoteTV device.
     */
    public VideoStatus getVideoStatus() {
        // With no model or no current video the cached status is replaced by an idle, empty one,
        // so stale values from an earlier video are never returned.
        if (this.videoModel == null || this.videoModel.getCurrentVideo() == null) {
            videoStatus = new VideoStatus();
        }

        return videoStatus;
    }

    /**
     * Issues a command to pause the currently playing video on the
     * remote device.
     */
    public void pause() {
        if (this.videoModel != null) {
            this.videoModel.pause();
        }

    }

    /**
     * Issues a command to play the current video, if applicable.
     */
    public void play() {
        if (this.videoModel != null) {
            this.videoModel.play();
        }
    }

    /**
     * Removes specified {@link tv.belsario.api.session.VideoClient.VideoStatusListener}
     * for VideoStatus updates.  If it's the last one in the set, it will
     * release the Sync channel to stop receiving state updates.
     *
     * @param listener {@link tv.belsario.api.session.VideoClient.VideoStatusListener}
     *                 to remove from listeners.
     */
    public void removeVideoStatusListener(VideoStatusListener listener) {
        listeners.remove(listener);
        // Unregistering happens only after the last listener leaves; removing a listener that was
        // never added can still trigger this when the set is empty.
        if (listeners.isEmpty() && this.videoModel != null) {
            this.videoModel.removeReceiver(messageReceiver);
        }
    }

    /**
     * Issues a command to seek to the specified position in the
     * currently playing video on remote TV.
     *
     * @param position position in milliseconds
     */
    public void seek(long position) {
        if (this.videoModel != null) {
            this.videoModel.seek(position);
        }
    }

    /**
     * Issues a command to stop the currently playing video on the
     * remoteTV device.
     */
    public void stop() {
        if (this.videoModel != null) {
            this.videoModel.stop("stop_by_user");
        }
    }

    // dispatches current video
    private void dispatchVideoStatus(VideoStatus newVideoStatus) {
        this.videoStatus = newVideoStatus;
        // The copy-on-write set lets a listener add or remove listeners during this loop without a
        // concurrent modification error.
        for (VideoStatusListener listener : listeners) {
            if (listener != null) {
                listener.onVideoStatusUpdated(videoStatus);
            }
        }
    }

    /**
     * Always throws, so the only usable constructor is the one taking a model.
     */
    private VideoClient() {
        // must instantiate with a CurrentVideoModel
        throw new RuntimeException(
                "Must initialize VolumeClient with an instance of CurrentVideoModel");
    }
}
