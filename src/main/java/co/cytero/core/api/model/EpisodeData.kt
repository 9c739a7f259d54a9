package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The "series" block of an episode: the series it belongs to and its number.
 */
class EpisodeData : Serializable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("seriesUid")
    var seriesUid: String? = null

    /**
     * Boxed, so a missing number is null and stays distinct from zero.
     */
    @SerializedName("episode")
    var episode: Int? = null
}
