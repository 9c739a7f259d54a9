package co.cytero.common.cache

import android.content.Context

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

import java.util.ArrayList

/**
 * Items of loaded channel pages and episodes are also kept by uid, so screens opened for one of
 * them find it. Lives as long as the process; every method is synchronized because repositories
 * write from the io threads while the UI reads.
 */
class CacheRepository(context: Context) : ICacheRepository {

    /**
     * Keyed by item uid; a later put with the same uid replaces the entry.
     */
    private val mItems = HashMap<String, VideoItem>()
    private val mChannels = HashMap<String, Channel>()
    /**
     * Pages accumulate here in the order they were added.
     */
    private val mChannelsItems = HashMap<String, ArrayList<VideoItem>>()
    /**
     * The outer array holds the seasons, each inner array that season's episodes.
     */
    private val mSeriesEpisodes = HashMap<String, Array<Array<VideoItem>>>()
    private val mDirectoryChannels = HashMap<String, List<Channel>>()

    @Synchronized
    override fun getItemByUid(uid: String): VideoItem? = mItems[uid]

    @Synchronized
    override fun putItem(item: VideoItem) {
        mItems[item.uid] = item
    }

    @Synchronized
    override fun putItem(channel: Channel) {
        mChannels[channel.channelId] = channel
    }

    @Synchronized
    override fun getChannelByUid(uid: String): Channel? = mChannels[uid]

    /**
     * Returns a copy, so a caller iterating it is not disturbed by pages added later.
     */
    @Synchronized
    override fun getChannelsItems(channelId: String): ArrayList<VideoItem>? =
        mChannelsItems[channelId]?.let { ArrayList(it) }

    @Synchronized
    override fun addChannelsItems(channelId: String, items: List<VideoItem>) {
        // Appends, so loading the same page twice leaves its items in the list twice.
        mChannelsItems.getOrPut(channelId) { ArrayList() }.addAll(items)
        // Calls a synchronized method while holding the lock; the monitor is reentrant, so it does
        // not block.
        items.forEach { putItem(it) }
    }

    /**
     * The stored arrays themselves are returned, not copies.
     */
    @Synchronized
    override fun getSeriesEpisodes(seriesUid: String): Array<Array<VideoItem>>? = mSeriesEpisodes[seriesUid]

    @Synchronized
    override fun putSeriesEpisodes(seriesUid: String, episodes: Array<Array<VideoItem>>) {
        // Replaces every season of the series at once.
        mSeriesEpisodes[seriesUid] = episodes
        episodes.forEach { season -> season.forEach { putItem(it) } }
    }

    @Synchronized
    override fun getChannelsByDirectoryId(directoryId: String): List<Channel>? = mDirectoryChannels[directoryId]

    @Synchronized
    override fun putDirectoryChannels(directoryId: String, channels: List<Channel>) {
        // Replaces any earlier list for the directory; the list is stored as given.
        mDirectoryChannels[directoryId] = channels
    }
}
