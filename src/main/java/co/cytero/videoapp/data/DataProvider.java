/*
 * Holds the app's single in-memory playback selection: the current category, channel or playlist,
 * the queue of videos, the index of the one playing, and the moments stored per video uid. Callers
 * pick a channel with setChannelSelection or a playlist with setPlaylistSelection, and each of
 * these clears the other kind of selection. The queue and index are then read by getCurrentVideo,
 * isEndOfQueue and the share URL builders. SavedState copies the same fields into a Parcel so that
 * restore can put them back later. Every channel set here is also written to the cache repository,
 * and the injected repositories are filled in the constructor, so the application component must
 * exist before the first getInstance call.
 */
package co.cytero.videoapp.data;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.PlaylistItem;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AppManager;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.util.LogTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Getters return the live fields, not copies, so a caller that changes the list from getQueue or
 * the map from getMoments changes this state directly.
 */
public class DataProvider {
    /**
     * Marks that no video is current; getQueuedVideo returns null for it because it is below zero,
     * and clearVideos sets the same value as a literal -1.
     */
    private static final int INDEX_NONE = -1;

    /**
     * volatile is what lets the double-checked locking in getInstance work, so no thread sees a
     * reference to a partly constructed instance.
     */
    private static volatile DataProvider mInstance;
    /**
     * Replaced by a new list in setChannelSelection, setPlaylistSelection, clearVideos and
     * restore, so a list obtained earlier from getQueue may no longer be the one in use.
     */
    private ArrayList<VideoItem> mQueue;
    /**
     * Cleared when a non-series channel is selected, when the channel selection is cleared and
     * when the videos are cleared; it is not carried in SavedState.
     */
    private VideoItem mSeries;

    /**
     * These three fields are set by the inject call in the constructor, so they are null only
     * until construction finishes.
     */
    @Inject public IDataRepository mDataRepository;
    @Inject public ICacheRepository mCacheRepository;
    @Inject public IAdsManager mAdsManager;

    /**
     * getCurrentOrDefaultCategory and setConsumer dereference the consumer, so it must be set
     * before a category fallback is needed.
     */
    private Consumer mConsumer;

    // Moments per video uid
    private HashMap<String, List<Moment>> mMoments;

    // Current
    private Category mCategory;
    private Channel mChannel;
    private Playlist mPlaylist;
    /**
     * Position in mQueue of the video now playing; INDEX_NONE or any value outside the queue makes
     * getCurrentVideo return null.
     */
    private int mCurrentVideoIndex = INDEX_NONE;

    /**
     * Plain flag kept only in memory; neither SavedState nor restore touches it.
     */
    private boolean mIsPlayingWithBelsario = false;
    /**
     * Held until a caller reads and clears it; this class never applies it to the current
     * selection itself.
     */
    private ChannelSelection mDelayedChannelSelection;

    /**
     * The collections are created before injection so they are ready even if code reached through
     * the inject call reads them.
     */
    private DataProvider() {
        mQueue = new ArrayList<>();
        mMoments = new HashMap<>();
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    public static DataProvider getInstance() {
        // The first check skips locking once the instance exists, and the second check inside the
        // lock stops two threads that both saw null from each building one.
        if (mInstance == null) {
            synchronized (DataProvider.class) {
                if (mInstance == null) {
                    mInstance = new DataProvider();
                }
            }
        }
        return mInstance;
    }

    //******************************************************************************************************************
    // Save / restore instance state
    //******************************************************************************************************************

    public static class SavedState implements Parcelable {

        /**
         * Rebuilds a snapshot through the private Parcel constructor, which reads fields in the
         * order writeToParcel wrote them.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {@Override public SavedState createFromParcel(Parcel parcel) { return new SavedState(parcel); }

            @Override public SavedState[] newArray(int i) {
                return new SavedState[i];
            }};

        private ArrayList<VideoItem> queue;
        private HashMap<String, List<Moment>> moments;
        private Consumer consumer;
        private Category category;
        private Channel channel;
        private Playlist playlist;
        private int currentVideoIndex;

        /**
         * Copies references, not contents, so until it is parceled the snapshot shares the same
         * queue list and moments map as the provider.
         */
        SavedState(DataProvider provider) {
            consumer = provider.getConsumer();
            category = provider.getCategory();
            channel = provider.getChannel();
            playlist = provider.getPlaylist();
            queue = provider.getQueue();
            moments = provider.getMoments();
            currentVideoIndex = provider.getCurrentVideoIndex();
        }

        @SuppressWarnings("unchecked")
        private SavedState(Parcel in) {
            // The read order must match writeToParcel exactly, because a Parcel has no field
            // names; each cast assumes the value at that position was written with
            // writeSerializable.
            queue = (ArrayList<VideoItem>) in.readSerializable();
            moments = (HashMap<String, List<Moment>>) in.readSerializable();
            consumer = (Consumer) in.readSerializable();
            category = (Category) in.readSerializable();
            channel = (Channel) in.readSerializable();
            playlist = (Playlist) in.readSerializable();
            currentVideoIndex = in.readInt();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Each model is written as a Serializable, so every type stored here, including the
            // list and map contents, must be serializable or writing fails.
            out.writeSerializable(queue);
            out.writeSerializable(moments);
            out.writeSerializable(consumer);
            out.writeSerializable(category);
            out.writeSerializable(channel);
            out.writeSerializable(playlist);
            out.writeInt(currentVideoIndex);
        }
    }

    /**
     * Applies a snapshot in place. setChannel is used so that the restored channel is put into the
     * cache again, while the series, the Belsario flag and any delayed selection keep their
     * current values.
     */
    public void restore(SavedState savedState) {
        mConsumer = savedState.consumer;

        mQueue = savedState.queue;
        mMoments = savedState.moments;

        setChannel(savedState.channel);
        mPlaylist = savedState.playlist;
        mCategory = savedState.category;
        setCurrentVideoIndex(savedState.currentVideoIndex);

        // Clears the video info held by the playback info state, so that info from before the
        // restore is not kept alongside the restored index.
        AppManager.getPlaybackInfoState().clearVideoInfo();
    };

    public SavedState getSavedState() {
        return new SavedState(this);
    }

    /**
     * A null channel only clears the field; nothing is removed from the cache.
     */
    public void setChannel(Channel channel) {
        mChannel = channel;
        if(mChannel != null) {
            mCacheRepository.putItem(mChannel);
        }
    }

    //******************************************************************************************************************
    // Queue
    //******************************************************************************************************************

    public ArrayList<VideoItem> getQueue() {
        return mQueue;
    }

    public boolean isMovieSelected() {
        // True when the channel is a movie channel, or, failing that, when the first queued video
        // is a movie, which is where addForcedVideo puts a video.
        return (mChannel != null && mChannel.isMovie()) || (mQueue.size() > 0 && mQueue.get(0).isMovie());
    }

    /**
     * A non-static inner class, so each instance also holds a reference to this provider; the
     * queue is stored as given, not copied.
     */
    public class ChannelSelection {
        public final Category category;
        public final Channel channel;
        public final int index;
        public final ArrayList<VideoItem> queue;

        private ChannelSelection(Category category, Channel channel, int index, ArrayList<VideoItem> queue) {
            this.category = category;
            this.channel = channel;
            this.index = index;
            this.queue = queue;
        }
    }

    public void setDelayedChannelSelection(Category category, Channel channel, int index, ArrayList<VideoItem> queue) {
        this.mDelayedChannelSelection = new ChannelSelection(category, channel, index, queue);
    }

    public void clearDelayedChannelSelection() {
        this.mDelayedChannelSelection = null;
    }

    public ChannelSelection getDelayedChannelSelection() {
        return this.mDelayedChannelSelection;
    }

    public boolean hasVideos() {
        return !mQueue.isEmpty();
    }

    /**
     * Inserts at the head and shifts every item up by one without changing mCurrentVideoIndex, so
     * with index 2 getCurrentVideo then returns the item that was at index 1.
     */
    public void addForcedVideo(VideoItem video) {
        mQueue.add(0, video);
    }

    //******************************************************************************************************************
    // Moments
    //******************************************************************************************************************

    public HashMap<String, List<Moment>> getMoments() {
        return mMoments;
    }

    public List<Moment> getMomentsForCurrentVideo() {
        // Returns null when no moments were stored for the uid; a current video is required, since
        // with an out-of-range index getCurrentVideo returns null and the getUid call throws.
        return mMoments.get(getCurrentVideo().getUid());
    }

    /**
     * Replaces any list already stored for the uid, and stores the list as given.
     */
    public void putMoments(String uid, List<Moment> moments) {
        mMoments.put(uid, moments);
    }

    public VideoItem getSeries() {
        return mSeries;
    }

    public void setSeries(VideoItem series) {
        mSeries = series;
    }

    /**
     * Inserts while keeping the list ordered by time marker, assuming it already is. The stored
     * list is copied first and the copy is put back, so the old list object, which a SavedState
     * may share, is left unchanged.
     */
    public void insertMoment(String uid, Moment moment) {

        List<Moment> dataList = new ArrayList<>();
        List<Moment> oldDataList = mMoments.get(uid);
        if(oldDataList != null) {
            dataList.addAll(oldDataList);
        }

        int dataListSize = dataList.size();

        int id;
        // Stops at the first marker strictly greater than the new one, so equal markers go after
        // the existing ones. With markers 10, 20, 30 and a new 20, the loop stops at 2 and the
        // result is 10, 20, 20, 30.
        for (id = 0; id < dataListSize; id++) {
            if(dataList.get(id).getTimeMarker() > moment.getTimeMarker()) {
                break;
            }
        }

        // Both branches insert at id, since adding at index size is the same as appending; this
        // branch differs only in logging the two neighbours. With markers 10, 20, 30 and a new 40,
        // id is 3 and the else branch appends.
        if(id < dataList.size()) {
            Moment m1 = id > 0 ? dataList.get(id - 1) : null;
            Moment m2 = dataList.get(id);
            DPLog.dt(LogTags.WHEEL, "New moment time marker: [%d], index to add: [%d | %d], between [%d] and [%d]",
                    moment.getTimeMarker(), id, dataListSize,
                    m1 != null ? m1.getTimeMarker() : -1,
                    m2 != null ? m2.getTimeMarker() : -1);
            dataList.add(id, moment);
        } else {
            dataList.add(moment);
        }

        mMoments.put(uid, dataList);

        DPLog.dt(LogTags.WHEEL, "Added moment, now %d items (was %d)", dataList.size(), dataListSize);
    }

    //******************************************************************************************************************
    // Consumer
    //******************************************************************************************************************

    public Consumer getConsumer() {
        return mConsumer;
    }

    public void setConsumer(Consumer consumer) {
        mConsumer = consumer;
        // Each call passes the consumer's ads config to the ads manager as its base config; a null
        // consumer makes getAdsConfig throw.
        mAdsManager.setBaseConfig(mConsumer.getAdsConfig());
    }

    //******************************************************************************************************************
    // Selection
    //******************************************************************************************************************

    public Category getCategory() {
        return mCategory;
    }

    public Category getCurrentOrDefaultCategory() {
        if(mCategory != null) {
            return  mCategory;
        } else {
            // The fallback is the first tab of the consumer's discover item, so it needs a
            // consumer with a discover item that has at least one tab.
            return mConsumer.findDiscoverItem().getTabs().get(0);
        }
    }

    public Channel getChannel() {
        return mChannel;
    }

    public Playlist getPlaylist() {
        return mPlaylist;
    }

    public boolean isPlaylistSelected() {
        return mPlaylist != null;
    }

    public boolean hasSelection() {
        return mChannel != null || mPlaylist != null;
    }

    // Channel / Queue

    public int getCurrentVideoIndex() {
        return mCurrentVideoIndex;
    }

    public boolean isEndOfQueue() {
        // Compares against the last valid index. With 5 videos, index 4 gives true and index 3
        // gives false; an empty queue with index -1 also gives true, because -1 >= -1.
        return mCurrentVideoIndex >= (getQueueSize() - 1);
    }

    public void setCurrentVideoIndex(int index) {
        DPLog.vtrace(LogTags.PLAYBACK, 3, "Change current video index %s -> %s", mCurrentVideoIndex, index);
        this.mCurrentVideoIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return this.mCurrentVideoIndex == index;
    }

    public boolean isChannelSelectionChanged(Channel channel, int index, ArrayList<VideoItem> queue) {
        // channel must be non-null. A change means a different channel, a different index, or a
        // queue whose uids differ in count or order.
        return !channel.equals(this.mChannel) || index != mCurrentVideoIndex || !isTheSameQueue(queue);
    }

    /**
     * The queue passed in must be non-null. Videos are compared by uid position by position, so
     * the same videos in another order count as a different queue.
     */
    private boolean isTheSameQueue(ArrayList<VideoItem> queue) {
        if(this.mQueue == null || mQueue.size() != queue.size()) {
            return false;
        }
        for(int i = 0; i < queue.size(); i++) {
            if(!this.mQueue.get(i).getUid().equals(queue.get(i).getUid())) {
                return false;
            }
        }
        return true;
    }

    public boolean isPlayingWithBelsario() {
        return mIsPlayingWithBelsario;
    }

    public void setPlayingWithBelsario(boolean isPlayingWithBelsario) {
        this.mIsPlayingWithBelsario = isPlayingWithBelsario;
    }

    /**
     * Clears any playlist, and clears the series unless the new channel is a series; channel must
     * be non-null. A null queue keeps the current queue and sets the index to 0, ignoring the
     * index argument.
     */
    public void setChannelSelection(Category category, Channel channel, ArrayList<VideoItem> queue, int index) {
        this.mCategory = category;
        setChannel(channel);
        this.mPlaylist = null;

        if(!channel.isSeries()) {
            this.mSeries = null;
        }

        if(queue != null) {
            this.mQueue = queue;
            setCurrentVideoIndex(index);
        } else {
            setCurrentVideoIndex(0);
        }
    }

    public boolean isChannelSelected() {
        return mChannel != null;
    }

    public boolean isSearchChannelSelected() {
        return mChannel != null && mChannel.isSearch();
    }

    /**
     * Only the channel, playlist and series are cleared; the category, queue and index stay as
     * they were.
     */
    public void clearChannelSelection() {
        setChannel(null);
        mPlaylist = null;
        mSeries = null;
    }

    // Videos / Queue

    public VideoItem getQueuedVideo(int index) {
        // The bounds check makes this return null rather than throw for any index outside the
        // queue, including INDEX_NONE.
        if(mQueue == null || (index < 0) || (index >= mQueue.size())) {
            return null;
        } else {
            return mQueue.get(index);
        }
    }

    public VideoItem getCurrentVideo() {
        return getQueuedVideo(mCurrentVideoIndex);
    }

    public int getQueueSize() {
        return mQueue.size();
    }

    public void setVideoDuration(int index, long duration) {
        DPLog.dt(LogTags.PLAYBACK, "Updating video duration for position [%s]: %s ms", index, duration);
        // There is no bounds check here, so an index outside the queue makes ArrayList throw.
        mQueue.get(index).setDuration(duration);
    }

    public void clearVideos() {
        DPLog.vtrace(3, "Clear videos");
        // A new list is created rather than clearing the old one, so a list taken earlier from
        // getQueue still holds its items.
        mQueue = new ArrayList<>();
        mSeries = null;
        setCurrentVideoIndex(-1);
    }

    public void appendVideos(ArrayList<VideoItem> newVideos) {
        DPLog.itrace(4, "appendVideos");
        // A null list is ignored. The current index is never changed, so appending more videos
        // keeps the same video current.
        if(newVideos == null) {
            return;
        }
        mQueue.addAll(newVideos);
    }

    // Current group related methods
    public String getCurrentGroupTag() {
        // A channel takes precedence over a playlist; the result is null when neither is selected.
        if(isChannelSelected()) {
            return getChannel().getCodeLowercase();
        }
        if(isPlaylistSelected()) {
            return getPlaylist().getUid();
        }
        return null;
    }

    public String getShareVideoUrl(Resources resources, VideoItem video) {
        if(isChannelSelected()) {
            // The format is chosen by the video type string, and switching on a null String
            // throws. For an episode with no episode data, an empty string takes the place of the
            // episode id.
            switch (video.getVideoType()) {
                case "movie":
                    return resources.getString(R.string.share_video_url_format_movie, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), video.getUid());

                case "episode":
                    return resources.getString(R.string.share_video_url_format_episode, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), video.getEpisodeData() != null ? video.getEpisodeData().getId() : "", video.getUid());

                default:
                    return resources.getString(R.string.share_video_url_format, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), video.getUid());
            }
        }
        // Playlist links use the playlist uid and the video uid, whatever the video type.
        if(isPlaylistSelected()) {
            return resources.getString(R.string.share_playlist_video_url_format, resources.getString(R.string.base_domain),
                    getPlaylist().getUid(), video.getUid());
        }

        return null;
    }

    public String getShareMomentUrl(Resources resources, VideoItem video, String momentUid) {
        if(isChannelSelected()) {
            // Same choice of format as getShareVideoUrl, with the moment uid passed as the last
            // argument.
            switch (video.getVideoType()) {
                case "movie":
                    return resources.getString(R.string.share_moment_url_format_movie, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), video.getUid(), momentUid);

                case "episode":
                    return resources.getString(R.string.share_moment_url_format_episode, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(),  video.getEpisodeData() != null ? video.getEpisodeData().getId() : "", video.getUid(), momentUid);

                default:
                    return resources.getString(R.string.share_moment_url_format, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), video.getUid(), momentUid);
            }
        }
        if(isPlaylistSelected()) {
            return resources.getString(R.string.share_playlist_moment_url_format, resources.getString(R.string.base_domain),
                    getPlaylist().getUid(), video.getUid(), momentUid);
        }
        return null;
    }

    //******************************************************************************************************************
    // Playlist
    //******************************************************************************************************************

    public boolean isPlaylistSelectionChanged(Playlist playlist) {
        // Playlists are compared by title only, so a different playlist with the same title does
        // not count as a change; the argument must be non-null whenever a playlist is selected.
        return mPlaylist == null || ( !mPlaylist.getTitle().equals(playlist.getTitle()));
    }

    /**
     * Clears the category and channel but not the series. A null playlist leaves the queue as it
     * is, while a non-null one rebuilds it, skipping ad items that have no known ad type.
     */
    public void setPlaylistSelection(Playlist playlist) {
        mCategory = null;
        setChannel(null);

        if(playlist != null) {
            mQueue = new ArrayList<>();
            if(playlist.getPlaylistItems() != null && playlist.getPlaylistItems().length > 0) {
                for (PlaylistItem item : playlist.getPlaylistItems()) {
                    if (!item.isAds() || item.hasKnownAdType()) {
                        mQueue.add(VideoItem.fromPlaylistItem(item));
                    }
                }
            }
        }

        // The index becomes 0 even when the new queue is empty, and in that case getCurrentVideo
        // returns null.
        setCurrentVideoIndex(0);
        mPlaylist = playlist;
    }

    //******************************************************************************************************************
    // Video Info
    //******************************************************************************************************************

    public void updateVideoInfo(int index, VideoItem item) {
        // Copies info from the given item into the queued item in place, so the queued object is
        // kept; there is no bounds check on index.
        mQueue.get(index).copyInfo(item);
    }

    public VideoItem getCachedSeries(String seriesUid) {
        // Looks up the series by uid in the cache repository; nothing is stored in mSeries.
        return mCacheRepository.getItemByUid(seriesUid);
    }

}
