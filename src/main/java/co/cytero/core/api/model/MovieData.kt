/*
 * Describes a movie or series as the server sends it: artwork, genres and rating, credits as
 * string arrays, seasons and extras, plus release year and channel ids.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Movie or series details. The movie endpoint also carries the playable video in "video".
 */
class MovieData(
    @SerializedName("background") val background: String? = null,
    @SerializedName("poster") val poster: String? = null,
    @SerializedName("genres") val genres: Array<String>? = null,
    @SerializedName("mpaa") val mpaa: String? = null,
    @SerializedName("extras") val extras: Array<String>? = null,
    @SerializedName("creators") val creators: Array<String>? = null,
    @SerializedName("directors") val directors: Array<String>? = null,
    @SerializedName("cast") val cast: Array<String>? = null,
    @SerializedName("seasons") val seasons: Array<SeriesSeason>? = null,
    @SerializedName("uid") val uid: String,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?
) : Serializable {

    /**
     * Stays 0 when the key is missing from the JSON.
     */
    @SerializedName("releaseYear")
    var releaseYear: Int = 0

    /**
     * Read from the JSON key "channels".
     */
    @SerializedName("channels")
    var channelIds: Array<String>? = null

    @SerializedName("video")
    var video: VideoItem? = null

    /**
     * True only for a non-null array with at least one entry; hasExtras follows the same rule.
     */
    fun hasSeasons(): Boolean = !seasons.isNullOrEmpty()

    fun hasExtras(): Boolean = !extras.isNullOrEmpty()
}
