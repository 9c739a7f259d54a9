package co.cytero.common.cache

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

import java.util.ArrayList

/**
 * In-memory cache of what the server has returned: items by uid, channels by id, the loaded pages
 * of each channel, series episodes and directory channel lists. Null means "not cached".
 */
interface ICacheRepository {

    /**
     * Null when no item with this uid has been put.
     */
    fun getItemByUid(uid: String): VideoItem?

    fun putItem(item: VideoItem)

    /**
     * Overload for channels, stored by channelId.
     */
    fun putItem(channel: Channel)

    fun getChannelByUid(uid: String): Channel?

    fun getChannelsItems(channelId: String): ArrayList<VideoItem>?

    /**
     * Appends a loaded page to the channel's items.
     */
    fun addChannelsItems(channelId: String, items: List<VideoItem>)

    /**
     * The outer array holds the seasons; each inner array holds that season's episodes.
     */
    fun getSeriesEpisodes(seriesUid: String): Array<Array<VideoItem>>?

    fun putSeriesEpisodes(seriesUid: String, episodes: Array<Array<VideoItem>>)

    fun getChannelsByDirectoryId(directoryId: String): List<Channel>?

    fun putDirectoryChannels(directoryId: String, channels: List<Channel>)
}
