// Stand-in for Google Cast (com.google.android.gms.cast.RemoteMediaPlayer): the media channel of the older Cast
// API. Commands need a connected client; they act on a StandInMediaSession (what is loaded and played) and
// answer success at once.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    /** Told when the media status changes. */
    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    /** The outcome of a media command. */
    public interface MediaChannelResult extends Result {}

    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private OnStatusUpdatedListener mStatusListener;
    private final StandInMediaSession mSession = new StandInMediaSession(() -> {
        OnStatusUpdatedListener listener = mStatusListener;
        if (listener != null) {
            listener.onStatusUpdated();
        }
    });

    public RemoteMediaPlayer() {}

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        mStatusListener = listener;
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

    /**
     * activeTrackIds and customData are ignored here; the Cast player sends both to the receiver
     * with the load request.
     */
    public PendingResult<MediaChannelResult> load(GoogleApiClient apiClient, MediaInfo mediaInfo, boolean autoplay,
                                                  long playPosition, long[] activeTrackIds, JSONObject customData) {
        Cast.requireConnected(apiClient);
        mSession.load(mediaInfo, autoplay, playPosition);
        return success();
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient apiClient) {
        Cast.requireConnected(apiClient);
        mSession.play();
        return success();
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient apiClient) {
        Cast.requireConnected(apiClient);
        mSession.pause();
        return success();
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient apiClient) {
        Cast.requireConnected(apiClient);
        mSession.stop();
        return success();
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient apiClient, long position) {
        Cast.requireConnected(apiClient);
        mSession.seek(position);
        return success();
    }

    /**
     * The track ids are ignored and nothing changes here; the Cast player sends them to the
     * receiver.
     */
    public PendingResult<MediaChannelResult> setActiveMediaTracks(GoogleApiClient apiClient, long[] trackIds) {
        Cast.requireConnected(apiClient);
        return success();
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient apiClient) {
        Cast.requireConnected(apiClient);
        mSession.requestStatus();
        return success();
    }

    /**
     * Empty here, so incoming media-namespace messages change nothing; the Cast player parses them
     * to update its status and tell its listener.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {}

    private static PendingResult<MediaChannelResult> success() {
        MediaChannelResult result = () -> Status.RESULT_SUCCESS;
        return PendingResults.immediatePendingResult(result);
    }
}
