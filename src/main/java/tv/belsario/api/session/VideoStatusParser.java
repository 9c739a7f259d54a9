/*
 * Turns a sync message into a VideoStatus. Messages that are not video-status messages yield null.
 * For the rest, the message's status text is first reduced to a player state, and that state
 * decides which of the message's fields are kept.
 */
package tv.belsario.api.session;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

class VideoStatusParser {

    // Private methods

    private static int mapPlayerState(String playerState) {
        int stateEnum;

        // Matching is exact and case-sensitive, so "playing" or any unknown text falls to idle.
        switch (playerState) {
            case "PLAYING":
                stateEnum = VideoStatus.PLAYER_STATE_PLAYING;
                break;

            case "PAUSED_BY_USER":
            case "PAUSED_BY_AD":
                stateEnum = VideoStatus.PLAYER_STATE_PAUSED;
                break;

            case "BUFFERING":
            case "LOADING":
                stateEnum = VideoStatus.PLAYER_STATE_BUFFERING;
                break;

            default:
                stateEnum = VideoStatus.PLAYER_STATE_IDLE;
                break;
        }

        return stateEnum;
    }

    static VideoStatus fromSyncMessage(SyncMessage message) {
        VideoStatus videoStatus = null;
        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage videoStatusMessage = (VideoStatusMessage) message;

            // current video information
            int playerState = mapPlayerState(videoStatusMessage.getVideoStatus());

            // When idle, the status is blanked whatever the message carries: empty guid, not live,
            // zero position and duration, and no ad.
            String currentVideoGuid = (VideoStatus.PLAYER_STATE_IDLE != playerState) ? videoStatusMessage.getGUID() : "";
            boolean isStreamLive = (VideoStatus.PLAYER_STATE_IDLE != playerState) && videoStatusMessage.isLive();
            // Position and duration are kept only for non-live playback, so a live stream reports
            // 0 for both.
            long streamPosition = (VideoStatus.PLAYER_STATE_IDLE != playerState && !isStreamLive) ? videoStatusMessage.getVideoPosition() : 0;
            long streamDuration = (VideoStatus.PLAYER_STATE_IDLE != playerState && !isStreamLive) ? videoStatusMessage.getVideoDuration() : 0;
            // Only a PAUSED_BY_AD status marks an ad as playing. That status maps to paused, so
            // the idle check never rejects it.
            boolean isAdPlaying = (VideoStatus.PLAYER_STATE_IDLE != playerState)
                    && "PAUSED_BY_AD".equalsIgnoreCase(videoStatusMessage.getVideoStatus());

            videoStatus = new VideoStatus(currentVideoGuid,
                    streamPosition,
                    streamDuration,
                    isStreamLive,
                    playerState,
                    isAdPlaying);
        }

        return videoStatus;
    }

}
