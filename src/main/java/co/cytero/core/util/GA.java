/*
 * Groups fixed string constants into four nested classes: screen names, actions, legacy event
 * names and categories. The class holds only constants and sends nothing itself.
 */
package co.cytero.core.util;

public class GA {

    /**
     * Title-case display names, spaces included, used as screen labels.
     */
    public static class Screens {
        public static final String DISCOVER = "Discover";
        public static final String VIDEO_INFO = "Video Details";
        public static final String DIRECTORY = "Directory";
        public static final String PLAYBACK = "Playback";
        public static final String ADD_MOMENT = "Add Moment";
        public static final String SHARE_MOMENT = "Share Moment";
        public static final String SUBSCRIBE = "Subscribe";
        public static final String EPG = "Epg";
        public static final String CHANNEL_DETAILS = "Channel Details";
        public static final String MOVIE_DETAILS = "Movie Details";
    }

    /**
     * Content kinds (Movies, Series, Videos, Moments) and verbs (View, Create, Watch, Share) share
     * this one class.
     */
    public static class Actions {
        public static final String MOVIES = "Movies";
        public static final String SERIES = "Series";
        public static final String VIDEOS = "Videos";
        public static final String MOMENTS = "Moments";

        public static final String VIEW = "View";
        public static final String CREATE = "Create";
        public static final String WATCH = "Watch";
        public static final String SHARE = "Share";
    }

    /**
     * These values use snake_case, unlike the title-case values in the other groups.
     */
    public static class LegacyEvents {
        public static final String VIDEO_INFO = "movie_details";
        public static final String VIDEO_START = "video_start_watch";
    }

    public static class Categories {
        public static final String PAGE = "Page";
        public static final String VIDEO = "Video";
        public static final String MOMENT = "Moment";
        public static final String SEARCH = "Search";
        public static final String GIF = "GIF";
    }

}
