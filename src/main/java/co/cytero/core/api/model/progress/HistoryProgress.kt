/*
 * Gson model of progress history grouped by content kind; each nullable list is read from its own
 * JSON key, such as "video" or "liveChannel".
 */
package co.cytero.core.api.model.progress

import com.google.gson.annotations.SerializedName

open class HistoryProgress(
    @SerializedName("series")
    var series: List<SeriesProgressState>? = null,

    @SerializedName("video")
    var videos: List<ProgressState>? = null,

    @SerializedName("liveChannel")
    var liveChannels: List<ProgressState>? = null,

    @SerializedName("movie")
    var movies: List<ProgressState>? = null,

    @SerializedName("episode")
    var episodes: List<ProgressState>? = null
)
