/*
 * A video channel as read from the API, plus a fixed set of built-in channels kept in static
 * fields. Static lookups map a type string to its dynamic kind (recent, recommended or popular),
 * to whether it lists videos or movies, and to the matching built-in channel; instance methods
 * apply them to the channel's own type. Equality depends on the code alone. The built-ins exist
 * only after initChannels has run with app resources.
 */
package co.cytero.core.api.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zinio.zinio.R;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Channel extends VideoGroup
          implements Serializable, ImaVideoGroup {

    /**
     * Type strings as found in the JSON "type" field; each movie type maps to the same dynamic
     * kind as its plain counterpart.
     */
    public class ChannelType {
        public static final String CHANNEL = "channel";
        public static final String POPULAR = "popular";
        public static final String RECOMMENDED = "recommended";
        public static final String RECENT = "recent";
        public static final String POPULAR_MOVIES = "popularMovies";
        public static final String RECENT_MOVIES = "recentMovies";
        public static final String RECOMMENDED_MOVIES = "recommendedMovies";
    }

    private static final String DYNAMIC_TYPE_RECENT = "recent";
    private static final String DYNAMIC_TYPE_RECOMMENDED = "recommended";
    private static final String DYNAMIC_TYPE_POPULAR = "popular";
    public static final String DYNAMIC_VIDEO_TYPE_VIDEOS = "videos";
    public static final String DYNAMIC_VIDEO_TYPE_MOVIES = "movies";
    /**
     * All null until initChannels is called; isSearch and getDynamicChannel depend on them.
     */
    public static Channel SEARCH;
    public static Channel POPULAR;
    public static Channel RECENT;
    public static Channel RECOMMENDED;
    public static Channel POPULAR_MOVIES;
    public static Channel RECENT_MOVIES;
    public static Channel RECOMMENDED_MOVIES;
    @SerializedName("ads")
    public AdsConfig adsConfig;

    /**
     * Content kinds a channel can list; ANY is what getContentType falls back to.
     */
    public class ContentType {
        public static final String VIDEOS = "videos";
        public static final String MOVIES = "movies";
        public static final String SERIES = "series";
        public static final String EPISODES = "episodes";
        public static final String LIVE_EVENTS = "liveEvents";
        public static final String ANY = "any";
    }

    @SerializedName("showArtwork")
    private boolean isArtworkShown;
    @SerializedName("artwork")
    private String artwork;
    @SerializedName("showLogo")
    private boolean isThumbnailShown;
    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * These final fields are still filled when Gson deserializes a channel, because Gson sets
     * fields by reflection and does not go through these constructors.
     */
    @SerializedName("name")
    public final String title;
    @SerializedName("channelId")
    public final String code;
    @SerializedName("searchOptions")
    public SearchOptions searchOptions;
    @SerializedName("type")
    public String type;
    @SerializedName("contentType")
    public final String contentType;

    /**
     * Used by initChannels: resolves the title string resource and keeps the given type.
     */
    private Channel(Resources resources, String code, int titleRes, String type, String contentType) {
        this(code, resources.getString(titleRes), type, contentType);
    }

    /**
     * Sets the content type to ANY and leaves type null, so the channel is never dynamic.
     */
    @Deprecated
    public Channel(String code, String title) {
        this(code, title, null, ContentType.ANY);
    }

    public Channel(String code, String title, String contentType) {
        this(code, title, null, contentType);
    }

    /**
     * Resolves the string once and uses it as both code and title, so equality follows the
     * localized text.
     */
    public Channel(Resources resources, int title, String contentType) {
        this(resources.getString(title), resources.getString(title), null, contentType);
    }

    private Channel(String code, String title, String type, String contentType) {
        this.code = code;
        this.title = title;
        this.type = type;
        this.contentType = contentType;
    }

    public String getContentType() {
        // A null or empty content type reads as ANY, for example for a JSON channel without
        // "contentType".
        return TextUtils.isEmpty(contentType) ? ContentType.ANY : contentType;
    }

    /**
     * These checks compare the raw field, so a null or empty content type gives false for all
     * three.
     */
    public boolean isSeries() {
        return ContentType.SERIES.equals(contentType);
    }

    public boolean isMovie() {
        return ContentType.MOVIES.equals(contentType);
    }

    public boolean isLiveEvents() {
        return ContentType.LIVE_EVENTS.equals(contentType);
    }

    /**
     * A null type means not dynamic; otherwise the static isDynamic decides, so "recentMovies"
     * gives true and "channel" gives false.
     */
    public boolean isDynamic() {
        return type != null && isDynamic(type);
    }

    public String getDynamicType() {
        // Guarded against null because the static switches throw on a null string; type
        // "popularMovies" gives "popular" here and "movies" from getDynamicVideoType.
        return type != null ?  getDynamicType(type) : null;
    }

    public String getDynamicVideoType() {
        return type != null ?  getDynamicVideoType(type) : null;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public String getCodeLowercase() {
        // Lowercases with the default locale, so the result can differ on devices with
        // locale-specific casing rules.
        return code.toLowerCase();
    }

    public String getCode() {
        return code;
    }

    @Override @Nullable
    public String getChannelsTitle() {
        return getTitle();
    }

    @Override @Nullable
    public String getChannelsCode() {
        return getCode();
    }

    public String getChannelId() {
        return getCode();
    }

    public String getArtwork() {
        return artwork;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isThumbnailShown() {
        return isThumbnailShown;
    }

    public boolean isArtworkShown() {
        return isArtworkShown;
    }

    /**
     * Two channels are equal when their codes match, whatever their titles or types; hashCode also
     * uses the code, so the two agree in hash collections. A null code makes both throw.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Channel)) return false;
        Channel other = (Channel) object;
        return code.equals(other.code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }

    /**
     * Compares codes only, so any channel whose code is "SEARCH" counts as the search channel.
     */
    public boolean isSearch() {
        return SEARCH.code.equals(this.code);
    }

    /**
     * Must run before the static channels are read; calling it again replaces them with new
     * instances built from the given resources. Codes are fixed upper-case names, while titles
     * come from string resources.
     */
    public static void initChannels(Resources resources) {
        SEARCH = new Channel(resources, "SEARCH", R.string.channel_search, null, ContentType.ANY);
        POPULAR = new Channel(resources, "POPULAR", R.string.channel_popular, DYNAMIC_TYPE_POPULAR, ContentType.ANY);
        RECENT = new Channel(resources, "RECENT", R.string.channel_recent, DYNAMIC_TYPE_RECENT, ContentType.ANY);
        RECOMMENDED = new Channel(resources, "RECOMMENDED", R.string.channel_recommended, DYNAMIC_TYPE_RECOMMENDED, ContentType.ANY);
        POPULAR_MOVIES = new Channel(resources, "POPULAR_MOVIES", R.string.channel_popular_movies, ChannelType.POPULAR_MOVIES, ContentType.MOVIES);
        RECENT_MOVIES = new Channel(resources, "RECENT_MOVIES", R.string.channel_recent_movies, ChannelType.RECENT_MOVIES, ContentType.MOVIES);
        RECOMMENDED_MOVIES = new Channel(resources, "RECOMMENDED_MOVIES", R.string.channel_recommended_movies, ChannelType.RECOMMENDED_MOVIES, ContentType.MOVIES);
    }

    public static Channel getDynamicChannel(String channelType) {
        // A null argument throws NullPointerException. Plain and movie type strings are both
        // accepted: "popular" gives POPULAR and "popularMovies" gives POPULAR_MOVIES; any other
        // value gives null.
        switch (channelType) {
            case DYNAMIC_TYPE_POPULAR:
                return POPULAR;
            case DYNAMIC_TYPE_RECENT:
                return RECENT;
            case DYNAMIC_TYPE_RECOMMENDED:
                return RECOMMENDED;
            case ChannelType.POPULAR_MOVIES:
                return POPULAR_MOVIES;
            case ChannelType.RECENT_MOVIES:
                return RECENT_MOVIES;
            case ChannelType.RECOMMENDED_MOVIES:
                return RECOMMENDED_MOVIES;
            default:
                return null;
        }
    }

    @Override
    @NotNull public String getBaseId() {
        return getChannelId();
    }

    @NotNull
    @Override
    public String getName() {
        return getTitle();
    }

    public static String getDynamicType(String channelType) {
        // Maps movie variants to the plain kind: "recentMovies" and "recent" both give "recent",
        // while "channel" gives null.
        switch (channelType) {
            case ChannelType.RECENT:
            case ChannelType.RECENT_MOVIES:
                return DYNAMIC_TYPE_RECENT;
            case ChannelType.RECOMMENDED:
            case ChannelType.RECOMMENDED_MOVIES:
                return DYNAMIC_TYPE_RECOMMENDED;
            case ChannelType.POPULAR:
            case ChannelType.POPULAR_MOVIES:
                return DYNAMIC_TYPE_POPULAR;
            default:
                return null;
        }
    }

    public static String getDynamicVideoType(String channelType) {
        // Plain types give "videos" and movie types give "movies": "recommended" gives "videos",
        // "recommendedMovies" gives "movies", and any other value gives null.
        switch (channelType) {
            case ChannelType.RECENT:
            case ChannelType.RECOMMENDED:
            case ChannelType.POPULAR:
                return DYNAMIC_VIDEO_TYPE_VIDEOS;
            case ChannelType.RECENT_MOVIES:
            case ChannelType.RECOMMENDED_MOVIES:
            case ChannelType.POPULAR_MOVIES:
                return DYNAMIC_VIDEO_TYPE_MOVIES;
            default:
                return null;
        }
    }

    public static boolean isDynamic(String channelType) {
        // True for exactly the six recent, recommended and popular types, plain or movie;
        // "channel" and any other value give false.
        switch (channelType) {
            case ChannelType.RECENT:
            case ChannelType.RECOMMENDED:
            case ChannelType.POPULAR:
            case ChannelType.RECENT_MOVIES:
            case ChannelType.RECOMMENDED_MOVIES:
            case ChannelType.POPULAR_MOVIES:
                return true;
            default:
                return false;
        }
    }

    public static String getContentTypeByVideoType(@android.support.annotation.Nullable String videoType) {
        // Null is treated like an unknown type and maps to VIDEOS, so callers can pass a missing
        // video type.
        if (videoType == null) {
            return ContentType.VIDEOS;
        }
        switch (videoType) {
            case "movie": return ContentType.MOVIES;
            // Both episodes and series map to the SERIES content type.
            case "episode": return ContentType.SERIES;
            case "series": return ContentType.SERIES;
            case "liveEvent": return ContentType.LIVE_EVENTS;
            default: return ContentType.VIDEOS;
        }
    }
}
