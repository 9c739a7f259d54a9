/*
 * Every flag starts as true, so a key missing from the JSON leaves its tab shown, and only an
 * explicit false hides it.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Which search tabs a channel offers.
 */
class SearchOptions : Serializable {
    @SerializedName("showMovies")
    var showMovies: Boolean = true

    @SerializedName("showSeries")
    var showSeries: Boolean = true

    @SerializedName("showVideos")
    var showVideos: Boolean = true

    @SerializedName("showMoments")
    var showMoments: Boolean = true
}
