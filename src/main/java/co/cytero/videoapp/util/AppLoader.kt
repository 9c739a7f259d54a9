/*
 * Turns the extras of a launch Intent into one navigation outcome, reported through a Callback.
 * handleOnStartAction reads the content type and the channel and item ids, resolves them through
 * the cache repository, and picks one path in priority order: an EPG tab, a serialized video
 * extra, or content bound to a resolved channel. Both fields must be set by the constructor before
 * it is called. On every path except the missing-channel failure, it asks the callback to remove
 * the extras that path used.
 */
package co.cytero.videoapp.util

import android.content.Intent

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Category
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.api.model.SeriesVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.DataProvider

import javax.inject.Inject

class AppLoader(val callback: Callback) {
    /**
     * Set by the app component's inject call in init; reading it earlier throws because it is
     * lateinit.
     */
    @Inject
    lateinit var cacheRepository: ICacheRepository
    val mData: DataProvider

    init {
        // mData is assigned before injection runs, and handleOnStartAction needs both fields to be
        // set.
        mData = DataProvider.getInstance()
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    fun handleOnStartAction(intent: Intent) {

        val contentType = intent.getStringExtra("contentType")
        var channelId: String? = null
        val videoId = intent.getStringExtra("videoId")
        var selectedChannel: Channel? = null
        var channelUid: String? = null
        // With no contentType, no Channel is resolved, so the call ends in onFailed unless an
        // epgId or video extra is present.
        if (contentType != null) {
            when (contentType) {
                "episode", "series", "live", "movie", "video", "channel" -> {
                    // For "epg", the channelId extra is kept as a raw string in channelUid and no
                    // Channel is looked up.
                    channelId = intent.getStringExtra("channelId")
                    // A missing channelId or an unknown uid leaves selectedChannel null, which
                    // later leads to onFailed.
                    selectedChannel = if (channelId != null) cacheRepository.getChannelByUid(channelId) else null
                }
                "epg" -> channelUid = intent.getStringExtra("channelId")
            }
        }
        // The second when sets at most one of these, based on contentType; the else-if chain below
        // then decides which callback runs.
        var videoItem: VideoItem? = null
        var movieItem: VideoItem? = null
        var seriesItem: SeriesVideoItem? = null
        var liveEventItem: VideoItem? = null
        var seriesSubItem: VideoItem? = null
        val epgUid = intent.getStringExtra("epgId")
        if (contentType != null)
            when (contentType) {
                "episode" -> if (videoId != null) {
                    seriesSubItem = findVideo(videoId, selectedChannel)
                }
                "series" -> {
                    val seriesUid = intent.getStringExtra("seriesId")
                    if (seriesUid != null) {
                        val tempSeriesItem = cacheRepository.getItemByUid(seriesUid)
                        if (tempSeriesItem != null && tempSeriesItem is SeriesVideoItem) {
                            // The == true comparison rejects a null channelItemIds list or a list
                            // without the selected channel's id.
                            if (tempSeriesItem.channelItemIds?.contains(selectedChannel?.id) == true)
                                seriesItem = tempSeriesItem
                        }
                    }
                }
                "live" -> if (videoId != null) {
                    liveEventItem = findVideo(videoId, selectedChannel)
                }
                "movie" -> if (videoId != null) {
                    movieItem = findVideo(videoId, selectedChannel)
                }
                "video" -> if (videoId != null) {
                    videoItem = findVideo(videoId, selectedChannel)
                }
            }
        // The extra is cast to VideoItem?, so a Serializable of another type throws
        // ClassCastException here.
        val belsarioVideo = intent.getSerializableExtra("video") as VideoItem?
        val belsarioPlaybackPosition = intent.getLongExtra("playback_position", 0)
        // epgId wins over the video extra, which wins over channel-based content; an Intent with
        // both epgId and video only selects the EPG.
        if (epgUid != null) {
            for (leftMenuItem in mData.consumer.leftMenuItems) {
                if ("epg" == leftMenuItem.type) {
                    val tabsQnt = leftMenuItem.tabs.size
                    for (i in 0 until tabsQnt) {
                        // Every tab of an "epg" menu item is cast to Category, and index i is
                        // passed on so the callback can select that tab.
                        if ((leftMenuItem.tabs[i] as Category).id == epgUid) {
                            callback.selectEpg(leftMenuItem, i, epgUid, channelUid)
                            callback.removeExtras("epgId", "channelId")
                            // Returning here skips the onFailed call that follows the loop.
                            return
                        }
                    }
                }
            }
            // Reached only when no tab in any "epg" menu item has an id equal to epgUid.
            callback.onFailed()
            callback.removeExtras("epgId", "channelId")
        } else if (belsarioVideo != null) {
            callback.onBelsarioVideo(belsarioVideo, belsarioPlaybackPosition)
            callback.removeExtras("video", "playback_position")
        } else if (selectedChannel == null) {
            // No extras are removed on this path.
            callback.onFailed()
        } else {
            if (videoItem != null) {
                callback.selectChannel(selectedChannel)
            } else if (movieItem != null) {
                callback.openMovieOrSeriesDetails(movieItem, selectedChannel)
                callback.removeExtras("videoId")
            } else if (seriesSubItem != null) {
                // The episode's parent series comes from episodeData.seriesUid; a null uid or a
                // cache miss ends in onFailed.
                val series = if (seriesSubItem.episodeData?.seriesUid != null) cacheRepository.getItemByUid(seriesSubItem.episodeData?.seriesUid!!) else null
                if (series != null) {
                    val uid = series.uid
                    if (uid == null) {
                        callback.onFailed()
                    } else {
                        // The result is an array of episode arrays; each inner array is scanned,
                        // and the index within the matching inner array is passed to
                        // selectEpisode.
                        val itemsArray = cacheRepository.getSeriesEpisodes(uid)
                        if (itemsArray == null) {
                            callback.onFailed()
                        } else {
                            var found = false
                            loop@ for (videoItems in itemsArray) {
                                for (i in videoItems.indices)
                                    if (videoItems[i].uid == seriesSubItem.uid) {
                                        // The selected channel is assigned to the series before it
                                        // is handed to the callback.
                                        series.channel = selectedChannel
                                        found = true
                                        callback.selectEpisode(videoItems, i, series)
                                        break@loop
                                    }
                            }
                            if (!found) {
                                callback.onFailed()
                            }
                        }
                    }
                } else {
                    callback.onFailed()
                }
                // videoId is removed whether or not the episode was found.
                callback.removeExtras("videoId")
            } else if (seriesItem != null) {
                callback.openMovieOrSeriesDetails(seriesItem, selectedChannel)
                callback.removeExtras("seriesId")
            } else if (liveEventItem != null) {
                callback.selectLiveEvent(selectedChannel, liveEventItem)
                callback.removeExtras("videoId")
            } else {
                // A "channel" request with no matching item opens the details of the resolved
                // channel, using its channelId.
                if ("channel" == contentType) {
                    callback.openChannelDetails(selectedChannel.channelId)
                } else {
                    callback.onFailed()
                }
            }
            // This cleanup runs after every outcome under a resolved channel, including onFailed.
            callback.removeExtras("contentType", "channelId")
        }
    }

    // Returns the cached item only when its channel list contains the given channel.
    private fun findVideo(videoId: String, channel: Channel?): VideoItem? {
        val item = cacheRepository.getItemByUid(videoId)
        // The match uses the channel's channelId, while the series check above compares against
        // channel.id.
        return if (item?.channels?.contains(channel?.channelId) == true) item else null
    }

    /**
     * handleOnStartAction calls one navigation or failure method per call, plus one or two
     * removeExtras calls.
     */
    interface Callback {
        fun openChannelDetails(channelId: String?)
        fun removeExtras(vararg keys: String)
        fun selectEpg(leftMenuItem: LeftMenuItem, i: Int, epgUid: String?, epgChannelUid: String?)
        fun openMovieOrSeriesDetails(videoItem: VideoItem, channel: Channel)
        fun selectLiveEvent(channel: Channel, video: VideoItem)
        fun selectEpisode(videoItemsArray: Array<VideoItem>, index: Int, seriesByEpisode: VideoItem)
        fun selectChannel(channel: Channel)
        fun onFailed()
        fun onBelsarioVideo(belsarioVideo: VideoItem, belsarioPlaybackPosition: Long)
    }
}
