/*
 * Holds the image-cropping service base address, legal document addresses, thumbnail pixel sizes
 * for each card kind, a source tag and a per-channel video limit.
 */
package co.cytero.tvapp;

/**
 * Constants used to crop the image
 */
public class Constants {

    public static final String URL_IMAGE_CROPPER = "https://img-staging.example/images/crop/";
    public static final String URL_PRIVACY_POLICY = "https://media-host.example/legal/privacy.txt";
    public static final String URL_TERMS_OF_SERVICE = "https://media-host.example/legal/terms.txt";

    /**
     * Each width and height pair becomes the width/height path segments of a crop URL; movie and
     * series posters are 2:3 portrait, the others 16:9.
     */
    public static final short MOVIE_OR_SERIES_THUMBNAIL_WIDTH = 240;
    public static final short MOVIE_OR_SERIES_THUMBNAIL_HEIGHT = 360;

    public static final short VIDEO_THUMBNAIL_WIDTH = 480;
    public static final short VIDEO_THUMBNAIL_HEIGHT = 270;

    public static final short EPISODE_THUMBNAIL_WIDTH = 480;
    public static final short EPISODE_THUMBNAIL_HEIGHT = 270;

    public static final short FEATURED_THUMBNAIL_WIDTH = 640;
    public static final short FEATURED_THUMBNAIL_HEIGHT = 360;

    public static final String SOURCE = "android_tv";

    public static final short MAXIMUM_VIDEOS_PER_CHANNEL = 20;
}
