/*
 * Holds a video's GUID and stream URL; the setters store null as an empty string, so the getters
 * never return null.
 */
package tv.belsario.api;

/**
 * Where a video streams from.
 */
public class VideoStreamInfo {
    private String guid = "";
    private String videoURL = "";

    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        this.guid = guid != null ? guid : "";
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL != null ? videoURL : "";
    }

    /**
     * A new instance with both values; setting the copy's fields later leaves this one unchanged.
     */
    public VideoStreamInfo copy() {
        VideoStreamInfo copy = new VideoStreamInfo();
        copy.guid = guid;
        copy.videoURL = videoURL;
        return copy;
    }
}
