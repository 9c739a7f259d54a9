package tv.belsario.api;

/**
 * A text or audio track of a video.
 */
public class VideoTrackInfo {
    private final long id;
    private final String language;

    public VideoTrackInfo(long id, String language) {
        this.id = id;
        // The language is kept as given, null included, without any check.
        this.language = language;
    }

    public long getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }
}
