/*
 * Describes one tile in a browse row: the content it points at (movie, series, episode, video or
 * channel), its text, a remote image URL or local drawable name, its size, and its footer and
 * selected colors. Each field is mapped to a JSON key through Gson annotations, and the class is
 * also Java-serializable. The Type value picks the image size in ImageCardViewPresenter and is the
 * cache key in CardPresenterSelector. Colors stay strings until a getter parses them, and the
 * local image name becomes a drawable id only through a Context.
 */
package co.cytero.tvapp.models;

import android.content.Context;
import android.graphics.Color;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card implements Serializable {
    /**
     * Fixes the stream version for Java serialization so stored cards still read after compatible
     * field changes; the VideoItem and Channel fields are written too, so their classes must be
     * Serializable whenever those fields are non-null.
     */
    private static final long serialVersionUID = -6277625817999314113L;

    /**
     * Each plain kind has a _FEATURED twin; ImageCardViewPresenter shows 16:9 kinds at 480x270,
     * MOVIE and SERIES at 240x360, and every featured kind at 640x360.
     */
    public enum Type {
        MOVIE,
        SERIES,
        EPISODE,
        VIDEO,
        MOVIE_FEATURED,
        SERIES_FEATURED,
        EPISODE_FEATURED,
        VIDEO_FEATURED,
        LIVE_EVENT,
        LIVE_EVENT_FEATURED
    }

    @Expose
    @SerializedName("movie")
    private VideoItem mMovie;
    @Expose
    @SerializedName("series")
    private VideoItem mSeries;
    @Expose
    @SerializedName("episode")
    private VideoItem mEpisode;
    @Expose
    @SerializedName("video")
    private VideoItem mVideo;
    @Expose
    @SerializedName("channel")
    private Channel mChannel;
    @Expose
    @SerializedName("id")
    private int mId;
    @Expose
    @SerializedName("width")
    private int mWidth;
    @Expose
    @SerializedName("height")
    private int mHeight;
    /**
     * The image URL arrives under the JSON key "card", not under a url-named key.
     */
    @Expose
    @SerializedName("card")
    private String mImageUrl;
    @Expose
    @SerializedName("type")
    private Card.Type mType;
    /**
     * Gson runs this class's no-argument constructor, so text keys absent from the JSON keep the
     * empty string rather than null.
     */
    @Expose
    @SerializedName("title")
    private String mTitle = "";
    @Expose
    @SerializedName("description")
    private String mDescription = "";
    @Expose
    @SerializedName("extraText")
    private String mExtraText = "";
    /**
     * A null color string means no color was given; the getter turns that into -1.
     */
    @Expose
    @SerializedName("footerColor")
    private String mFooterColor = null;

    @Expose
    @SerializedName("selectedColor")
    private String mSelectedColor = null;

    @Expose
    @SerializedName("localImageResource")
    private String mLocalImageResource = null;

    @Expose
    @SerializedName("footerIconLocalImageResource")
    private String mFooterResource = null;

    public VideoItem getMovie() {
        return mMovie;
    }

    public void setMovie(VideoItem mMovie) {
        this.mMovie = mMovie;
    }

    public VideoItem getSeries() {
        return mSeries;
    }

    public void setSeries(VideoItem mSeries) {
        this.mSeries = mSeries;
    }

    public VideoItem getEpisode() {
        return mEpisode;
    }

    public void setEpisode(VideoItem mEpisode) {
        this.mEpisode = mEpisode;
    }

    public VideoItem getVideo() {
        return mVideo;
    }

    public void setVideo(VideoItem mVideo) {
        this.mVideo = mVideo;
    }

    public Channel getChannel() {
        return mChannel;
    }

    public void setChannel(Channel mChannel) {
        this.mChannel = mChannel;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getLocalImageResource() {
        return mLocalImageResource;
    }

    public void setLocalImageResource(String mLocalImageResource) {
        this.mLocalImageResource = mLocalImageResource;
    }

    public String getFooterResource() {
        return mFooterResource;
    }

    public void setFooterResource(String mFooterResource) {
        this.mFooterResource = mFooterResource;
    }

    public void setType(Card.Type type) {
        this.mType = type;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getExtraText() {
        return mExtraText;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
    }

    /**
     * Returns -1 when unset, otherwise the ARGB int from Color.parseColor, which throws
     * IllegalArgumentException for text it cannot parse; "#FFFFFFFF" also parses to -1, so callers
     * cannot tell unset from opaque white.
     */
    public int getFooterColor() {
        if (mFooterColor == null) {
            return -1;
        }
        return Color.parseColor(mFooterColor);
    }

    public void setFooterColor(String footerColor) {
        mFooterColor = footerColor;
    }

    /**
     * Same rule as getFooterColor: -1 when unset, parsed ARGB otherwise.
     */
    public int getSelectedColor() {
        if (mSelectedColor == null) {
            return -1;
        }
        return Color.parseColor(mSelectedColor);
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setSelectedColor(String selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    /**
     * Looks the name up among this package's drawables; returns 0 when nothing matches or when no
     * local image name is set.
     */
    public int getLocalImageResourceId(Context context) {
        if (getLocalImageResourceName() == null) {
            return 0;
        }
        return context.getResources().getIdentifier(getLocalImageResourceName(), "drawable", context.getPackageName());
    }

    /**
     * Reads the same field as getLocalImageResource, just as getFooterLocalImageResourceName
     * mirrors getFooterResource.
     */
    public String getLocalImageResourceName() {
        return mLocalImageResource;
    }

    public String getFooterLocalImageResourceName() {
        return mFooterResource;
    }
}
