/*
 * Gson request body pairing a live channel id with a duration.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class LiveChannelWatchDurationBody(
    @SerializedName("liveChannelId")
    val liveChannelId: String,

    @SerializedName("duration")
    val duration: Long
)
