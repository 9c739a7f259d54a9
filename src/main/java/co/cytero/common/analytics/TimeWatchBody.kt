/*
 * Gson-mapped watch-time payload. The JSON keys differ from the Kotlin names: "watched",
 * "progress" and "duration".
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class TimeWatchBody(
    @SerializedName("watched")
    val watchedDurationSec: Long,

    @SerializedName("videoUid")
    val videoUid: String,

    @SerializedName("channelId")
    val channelId: String?,

    @SerializedName("progress")
    val contentProgress: Long?,

    @SerializedName("duration")
    val contentDuration: Long?
)
