// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework.media.RemoteMediaClient): the
// media channel of a stand-in session; it records what is loaded and played (StandInMediaSession) and every
// command answers success at once. Listeners hear onStatusUpdated on the main looper.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.StandInMediaSession;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {

    /** Media events. */
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    /** The outcome of a media command. */
    public interface MediaChannelResult extends Result {}

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Only onStatusUpdated is ever called here; the Cast client also reports metadata, queue,
     * preload, request-sending and ad-break events.
     */
    private final StandInMediaSession mSession = new StandInMediaSession(() -> {
        for (Listener l : mListeners) {
            l.onStatusUpdated();
        }
    });

    public RemoteMediaClient() {}

    public void addListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public MediaStatus getMediaStatus() {
        return mSession.getMediaStatus();
    }

    public long getApproximateStreamPosition() {
        return mSession.getApproximateStreamPosition();
    }

    public long getStreamDuration() {
        return mSession.getStreamDuration();
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
        mSession.load(mediaInfo, options.getAutoplay(), options.getPlayPosition());
        return success();
    }

    public PendingResult<MediaChannelResult> play() {
        mSession.play();
        return success();
    }

    public PendingResult<MediaChannelResult> pause() {
        mSession.pause();
        return success();
    }

    public PendingResult<MediaChannelResult> stop() {
        mSession.stop();
        return success();
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        mSession.seek(position);
        return success();
    }

    private static PendingResult<MediaChannelResult> success() {
        MediaChannelResult result = () -> Status.RESULT_SUCCESS;
        return PendingResults.immediatePendingResult(result);
    }
}
