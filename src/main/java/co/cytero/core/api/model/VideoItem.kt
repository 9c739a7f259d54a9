/*
 * Models one catalogue entry, such as a video, movie, series, episode, live event, EPG entry,
 * moment or ad placeholder. Gson fills it from server JSON, and derived properties answer
 * questions about it. Companion factories build items from series JSON, MovieData, playlist
 * entries and three kinds of search hits, and each sets only the fields its input carries. Type
 * checks compare videoType with fixed strings. Artwork getters fall back from movie data to the
 * item's own fields and then to the metadata thumbnail. The playback URL and like state are set
 * after loading through setUrl and setIsLiked, and copyInfo merges details from a fuller copy into
 * this instance.
 */
package co.cytero.core.api.model

import android.text.TextUtils
import co.cytero.core.api.model.util.array
import co.cytero.core.api.model.util.child
import co.cytero.core.api.model.util.int as int_
import co.cytero.core.api.model.util.string
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

open class VideoItem : Serializable, ImaVideoItem {
    @SerializedName("_id")
    open var source: VideoSource? = null
    var url: String? = null
    var urlType: String? = null
    @SerializedName("contentDetails")
    var mContentDetails: VideoContentDetails? = null
    @SerializedName("id")
    var id: String? = null

    @SerializedName("channels")
    var channels: Array<String>? = null

    var channel: Channel? = null
    var duration: Long = 0
    @SerializedName("metadata")
    var metadata: VideoMetadata? = null
    @SerializedName("videoCategory")
    var videoCategory: VideoCategory? = null
    @SerializedName("accessType")
    var accessType: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("type")
    var videoType: String? = null
    @SerializedName("start")
    var startLive: String? = null
    @SerializedName("ended")
    var ended: Boolean? = true
    @SerializedName("poster")
    var poster: String? = null
    @SerializedName("background")
    var background: String? = null
    @SerializedName("movieData")
    var movieData: MovieData? = null
    @SerializedName("series")
    var episodeData: EpisodeData? = null
    @SerializedName("description")
    var description: String? = null
    @SerializedName("uid")
    lateinit var uid: String
    var tag: String? = null
    /**
     * Whole seconds: timeMarkerMs multiplies by 1000, so 90 becomes 90000. Only
     * fromMomentSearchResult sets it, from "timemarker".
     */
    var timeMarker: Int = 0

    var adsItem: PlaylistItem? = null

    var isVideoLiked: Boolean? = null

    /**
     * Becomes true only through setIsLiked, even when that is called with null. This separates a
     * rating that was never fetched from one fetched as unrated.
     */
    var isRatingKnown: Boolean = false
        private set

    var hasSeries = false

    /**
     * A null ended counts as not ended.
     */
    val isEventEnded: Boolean
        get() = ended != null && ended as Boolean

    val liveStarted: Boolean
        get() {
            if (isEventEnded) return false
            // The pattern expects two fraction digits and a literal Z. It is parsed in UTC.
            val dateServerFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", Locale.US)
            dateServerFormat.timeZone = TimeZone.getTimeZone("UTC")
            // A missing startLive, or one that does not match the pattern, counts as not started.
            val startLiveDate = try {
                dateServerFormat.parse(startLive)
            } catch (e: Exception) {
                return false
            }
            // getOffset for the UTC zone returns 0, so this compares the start instant with the
            // current clock.
            return startLiveDate.time < System.currentTimeMillis() + TimeZone.getTimeZone("UTC").getOffset(System.currentTimeMillis())
        }

    val timeMarkerMs: Int
        get() = timeMarker * 1000

    open val creationDate: Date?
        get() {
            return metadata?.creationDate
        }

    val isMoment: Boolean
        get() = !TextUtils.isEmpty(tag)


    /**
     * Checked in order: paid items are never compatible. A missing source is logged to Crashlytics
     * and rejected. Facebook sources are rejected. A YouTube source passes only when it has a
     * downloaded URL, and any other source passes.
     */
    override val isAdsCompatible: Boolean
        get() {
            if (paidAccess) {
                return false
            }
            if (source == null) {
                Crashlytics.logException(RuntimeException("isCountForAds() VideoItem.source is empty. Uid: $uid type: $videoType"))
                return false
            }
            return if ("Facebook".equals(source?.source, ignoreCase = true)) {
                false
            } else !"Youtube".equals(source?.source, ignoreCase = true) || isDownloadedYoutubeVideo

        }

    override val sourceUid: String?
        get() = source?.uid

    /**
     * Dereferences source with !!, and it is reached from isAdsCompatible only after the null
     * check.
     */
    private val isDownloadedYoutubeVideo: Boolean
        get() = "Youtube".equals(source!!.source, ignoreCase = true) && mContentDetails != null && !TextUtils.isEmpty(mContentDetails?.url)

    override val itemsUid: String?
        get() = uid

    /**
     * A null adsItem yields null. A PlaylistItem that is not an AdsItem makes this cast throw
     * ClassCastException.
     */
    override val itemsAdsItem: AdsItem?
        get() = adsItem as AdsItem?

    override val itemsDuration: Long
        get() = duration

    override val itemsTitle: String?
        get() = title

    override val itemsDescription: String?
        get() = description

    override val seriesUid: String?
        get() = episodeData?.seriesUid

    var paidAccess: Boolean = false

    /**
     * Any non-null isVideoLiked counts as rated. isLiked is true only for an explicit true.
     */
    val isRated: Boolean
        get() = isVideoLiked != null

    val isLiked: Boolean
        get() = java.lang.Boolean.TRUE == isVideoLiked

    val isAds: Boolean
        get() = adsItem != null


    /**
     * Throws NullPointerException when source is null.
     */
    val guid: String
        get() = source!!.uid

    val thumb: String?
        get() = metadata?.thumb

    val belsarioThumb: String?
        get() = metadata?.belsarioThumb

    override val categoryName: String?
        get() = videoCategory?.name

    /**
     * A null or empty movie poster falls back to the metadata thumbnail.
     */
    val moviePoster: String?
        get() {
            val poster = movieData?.poster
            return if (TextUtils.isEmpty(poster)) {
                thumb
            } else poster
        }

    /**
     * Tries three sources in order: the movieData background, then this item's own background,
     * then thumb. Each is skipped when null or empty.
     */
    val movieBackground: String?
        get() {
            var background: String? = movieData?.background
            if (background.isNullOrEmpty()) {
                background = this.background
            }
            return if (background.isNullOrEmpty()) {
                thumb
            } else background
        }

    val channelThumb: String?
        get() {
            return metadata?.channelThumb
        }

    open val isSeries: Boolean
        get() = "series" == videoType

    /**
     * Any movieData makes this true. Items from fromSeriesSearchResult therefore report both
     * isMovie and isSeries.
     */
    val isMovie: Boolean
        get() = movieData != null || "movie" == videoType

    val isVideo: Boolean
        get() = "video" == videoType

    val isLiveEvent: Boolean
        get() = "liveEvent" == videoType

    val isEpg: Boolean
        get() = "epg" == videoType

    val isEpisode: Boolean
        get() = "episode" == videoType

    /**
     * Builds a new Channel on each read from the first id in channels, passed as both of the first
     * two arguments. "movie" maps to "movies", "series" stays "series", and any other type gives
     * "any". The channel field is not touched.
     */
    val firstChannel: Channel?
        get() {
            return if (channels != null && channels!!.isNotEmpty()) {
                val channel = channels!!.get(0)
                var type = "any"
                when (videoType) {
                    "movie" -> type = "movies"
                    "series" -> type = "series"
                }
                Channel(channel, channel, type)
            } else {
                null
            }
        }

    // Stores the like state and marks the rating as known
    fun setIsLiked(isLiked: Boolean?) {
        isVideoLiked = isLiked
        isRatingKnown = true
    }

    /**
     * A non-ad item with a null or empty title needs its details loaded. fromPlaylistItem sets
     * title to "", so its non-ad items report true.
     */
    fun needInfo(): Boolean {
        return !isAds && TextUtils.isEmpty(title)
    }

    fun hasSeries(): Boolean {
        return hasSeries
    }

    /**
     * Copies only the listed fields, so uid, videoType, url, tag and like state stay as they were.
     * Objects and arrays are assigned by reference, so both items share them.
     */
    fun copyInfo(video: VideoItem) {
        id = video.id
        source = video.source
        title = video.title
        metadata = video.metadata
        duration = video.duration
        mContentDetails = video.mContentDetails
        description = video.description
        channels = video.channels
        movieData = video.movieData
        hasSeries = video.hasSeries
    }

    /**
     * url and urlType are always set together, and clearUrl nulls both.
     */
    fun setUrl(url: String?, urlType: String?) {
        this.url = url
        this.urlType = urlType
    }

    fun clearUrl() {
        setUrl(null, null)
    }

    override fun toString(): String {
        return "Video [title=" + title + ", is movie=" + isMovie + ", url=" + url + "]"
    }

    /**
     * Walks the seasons in order. A null episodeUid returns the first episode of the first
     * non-empty season. With nextEpisode, the match sets a flag and the following episode is
     * returned, even one in a later season. For [[a,b],[c]], asking for b with nextEpisode returns
     * ([c], 0). If the match is the last episode or no uid matches, the result is null.
     */
    fun getSeasonWithPositionByProgress(allEpisodes: Array<Array<VideoItem>>?, episodeUid: String? = null, nextEpisode: Boolean = false): Pair<Array<VideoItem>, Int>? {
        var nextFlag = false
        if (allEpisodes == null) {
            return null
        }
        for (season in allEpisodes) {
            for (i in season.indices) {
                val e = season.get(i)
                if (episodeUid == null || nextFlag) {
                    return Pair<Array<VideoItem>, Int>(season, i)
                }
                if (episodeUid == e.uid) {
                    if (nextEpisode) {
                        nextFlag = true
                    } else {
                        return Pair<Array<VideoItem>, Int>(season, i)
                    }
                }
            }
        }
        return null
    }

    /**
     * True when any non-null season holds at least one non-null episode.
     */
    fun hasAnEpisode(allEpisodes: Array<Array<VideoItem>>?): Boolean {
        if (allEpisodes != null) {
            for (videoItems in allEpisodes.filterNotNull()) {
                if (videoItems.filterNotNull().size > 0) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        private val CLASS_VIDEO = "Video"
        private val CLASS_MOMENT = "Moment"

        @JvmStatic
        fun fromSeries(gson: Gson, element: JsonObject): VideoItem {
            val item = VideoItem()
            item.id = element.string("id")
            item.uid = element.string("uid")
            item.title = element.string("title")
            item.description = element.string("description")
            item.movieData = gson.fromJson<MovieData>(element, MovieData::class.java)
            item.hasSeries = true
            return item
        }

        @JvmStatic
        fun fromSeries(movieData: MovieData): VideoItem {
            val item = SeriesVideoItem()
            item.channelItemIds = movieData.channelIds
            item.uid = movieData.uid
            item.title = movieData.title
            item.description = movieData.description
            item.movieData = movieData
            item.hasSeries = true
            return item
        }

        @JvmStatic
        fun fromPlaylistItem(item: PlaylistItem): VideoItem {
            val videoItem = VideoItem()
            videoItem.source = VideoSource(item.id)
            videoItem.title = ""
            videoItem.uid = item.id
            if (item.isAds) {
                videoItem.adsItem = item
            }
            return videoItem
        }

        /**
         * The hit body under "_source" fills the item. The "_id" string is parsed separately into
         * a VideoSource.
         */
        fun fromVideoSearchResult(gson: Gson, obj: JsonObject): VideoItem {
            val item: VideoItem = gson.fromJson(obj.get("_source"), VideoItem::class.java)
            item.source = VideoSource.fromJsonString(gson, obj.string("_id"))
            return item
        }

        /**
         * Returns null when the hit has no "_source". Otherwise it copies the series fields into a
         * fresh MovieData and marks the item as a series.
         */
        fun fromSeriesSearchResult(gson: Gson, obj: JsonObject): VideoItem? {
            val sourceJsonObject: JsonObject? = obj.child("_source")

            if (sourceJsonObject != null) {

                val series = gson.fromJson(sourceJsonObject, SearchSeries::class.java)

                return VideoItem().apply {
                    id = obj.string("_id")
                    uid = series.seriesUid
                    title = series.seriesTitle
                    description = series.seriesDescription
                    movieData = series.run {
                        MovieData(
                                background = seriesBackground,
                                poster = poster,
                                genres = genres,
                                mpaa = mpaa,
                                extras = extras,
                                creators = creators,
                                directors = directors,
                                cast = cast,
                                seasons = seasons,
                                uid = seriesUid,
                                title = seriesTitle,
                                description = seriesDescription
                        )
                    }
                    hasSeries = true
                    videoType = "series"
                }
            }
            return null
        }

        fun fromMomentSearchResult(gson: Gson, obj: JsonObject): VideoItem? {
            val innerHits: JsonObject? = obj.child("inner_hits")
            // The video comes from the first nested hit under "cytero.videos". Any missing level
            // along this path gives null.
            val video: JsonObject? = innerHits?.child("cytero.videos")?.child("hits")?.array("hits")?.get(0)?.asJsonObject
            val moment: JsonObject? = obj.child("_source")

            // Both parts are needed. The video's "_source" fills the item, then the moment's
            // videoId, timemarker and tag overlay it, and the tag makes isMoment true.
            if (video != null && moment != null) {
                val item = gson.fromJson(video.child("_source"), VideoItem::class.java)
                item.source = gson.fromJson(moment.child("videoId"), VideoSource::class.java)
                item.timeMarker = moment.int_("timemarker")
                item.tag = moment.string("tag")
                return item
            } else return null
        }

        /**
         * Shape of a series search hit's "_source", read by Gson in fromSeriesSearchResult.
         */
        data class SearchSeries(
                val seriesUid: String,
                val seriesTitle: String?,
                val seriesDescription: String?,
                val mpaa: String?,
                val poster: String? = null,
                val seriesBackground: String? = null,
                val genres: Array<String>? = null,
                val extras: Array<String>? = null,
                val creators: Array<String>? = null,
                val directors: Array<String>? = null,
                val cast: Array<String>? = null,
                val seasons: Array<SeriesSeason>? = null
        )
    }

}
