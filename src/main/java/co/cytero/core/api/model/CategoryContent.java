/*
 * Holds one discover category as Gson fills it: title, id, channel shelves, playlists and raw
 * featured entries. Call fillFeaturedVideos after parsing to build the featured video array. Until
 * then hasFeaturedVideos answers false and getFeaturedVideos returns null. getChannels never
 * returns null, but the playlist and featured arrays stay null when their keys are absent.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a discover category shows: featured videos, playlists and channel shelves.
 */
public class CategoryContent implements Serializable {

    /**
     * A featured entry as sent: the video and the channel it is featured from.
     */
    public static class Featured implements Serializable {
        /**
         * Passed unchanged to setPrimaryChannel on this entry's video.
         */
        @SerializedName("channel")
        private String mChannel;
        @SerializedName("video")
        private FeaturedVideoItem mVideo;
    }

    @SerializedName("title")
    private String mTitle;
    @SerializedName("categoryId")
    private String mCategoryId;
    @SerializedName("channels")
    private List<Channel> mChannels;
    @SerializedName("playlists")
    private Playlist[] mPlaylists;
    @SerializedName("featured")
    private Featured[] mFeatured;

    /**
     * Has no SerializedName, so parsing leaves it null and only fillFeaturedVideos sets it.
     */
    private FeaturedVideoItem[] mFeaturedVideos;

    /**
     * Turns the featured entries into videos whose primary channel is the one they are featured
     * from; entries without a video are dropped.
     */
    public void fillFeaturedVideos() {
        List<FeaturedVideoItem> videos = new ArrayList<>();
        if (mFeatured != null) {
            for (Featured featured : mFeatured) {
                if (featured != null && featured.mVideo != null) {
                    // Changes the video object itself, so the same instance reached through
                    // mFeatured also carries the featured channel.
                    featured.mVideo.setPrimaryChannel(featured.mChannel);
                    videos.add(featured.mVideo);
                }
            }
        }
        // Example: the entries [video A, null, an entry without a video] give a one-element array.
        // A missing featured key gives an empty array, not null.
        mFeaturedVideos = videos.toArray(new FeaturedVideoItem[0]);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public List<Channel> getChannels() {
        // When the list is absent, each call returns a new empty list, so items added to it are
        // not kept.
        return mChannels != null ? mChannels : new ArrayList<Channel>();
    }

    public void setChannels(List<Channel> channels) {
        mChannels = channels;
    }

    public boolean hasFeaturedVideos() {
        return mFeaturedVideos != null && mFeaturedVideos.length > 0;
    }

    public FeaturedVideoItem[] getFeaturedVideos() {
        return mFeaturedVideos;
    }

    public boolean hasPlaylists() {
        return mPlaylists != null && mPlaylists.length > 0;
    }

    public Playlist[] getPlaylists() {
        return mPlaylists;
    }

    public boolean isEmpty() {
        // Reads mFeatured rather than the built videos, so the answer is the same whether or not
        // fillFeaturedVideos has run.
        return getChannels().isEmpty() && !hasPlaylists() && (mFeatured == null || mFeatured.length == 0);
    }
}
