package tv.belsario.sync.message;

/** The status of the video playing on a screen. */
public interface ISyncVideoStatus {
    /**
     * In a V1 video status these travel as guid, status, position and duration.
     */
    String getGUID();

    String getVideoStatus();

    long getVideoPosition();

    long getVideoDuration();
}
