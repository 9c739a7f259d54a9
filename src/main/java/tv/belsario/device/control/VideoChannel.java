/*
 * Lists the playback commands a controller sends for a video item: start from the beginning, at a
 * position or with a token, then pause, seek, resume, plus a readiness check. DeviceController
 * implements each by forwarding to its SyncChannel.
 */
package tv.belsario.device.control;

import tv.belsario.core.device.protocol.sync.events.SyncError;
import tv.belsario.core.device.protocol.sync.events.SyncInfo;
import tv.belsario.core.device.protocol.sync.events.SyncStatus;
import tv.belsario.video.VideoItem2;

public interface VideoChannel
{
    public void startVideo(VideoItem2 videoConfig);
    public void startVideoAt(VideoItem2 videoConfig, long startTime);
    public void startVideoWithToken(VideoItem2 videoConfig, String tokenParameters);
    public void pauseVideo(VideoItem2 videoConfig);
    public void seekVideo(VideoItem2 videoConfig, long seekToPlayheadPosition);
    public void resumeVideo(VideoItem2 videoConfig);
    public boolean isChannelReady();

    /**
     * Receives events, and status, error and info updates, each tied to a video item.
     */
    public interface ChannelListener {
        public void onChannelEvent(VideoItem2 videoItem, Object evt);
        public void onChannelStatus(VideoItem2 videoItem, SyncStatus status, SyncError error, SyncInfo info);
    }
}
