package tv.belsario.core.remote.protocols.cast.sync.channel;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;

/**
 * The sync channel to a Cast receiver, which can also say what the receiver is playing now.
 */
public class CastChannel extends SyncChannel {

    /** What the receiver's media session reports; an empty snapshot when it has none. */
    public PlaybackSnapshot getPlaybackSnapshot() {
        PlaybackSnapshot snapshot = new PlaybackSnapshot();
        MediaStatus status = GoogleCastFacade.getInstance().getMediaStatus();
        // With no status or no media, the snapshot keeps its defaults: empty guid, zero position
        // and duration, not live.
        if (status != null && status.getMediaInfo() != null) {
            MediaInfo info = status.getMediaInfo();
            snapshot.guid = info.getContentId();
            // Position and duration are in milliseconds, as the Cast SDK reports them.
            snapshot.position = status.getStreamPosition();
            snapshot.duration = info.getStreamDuration();
            snapshot.live = info.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
        }
        return snapshot;
    }
}
