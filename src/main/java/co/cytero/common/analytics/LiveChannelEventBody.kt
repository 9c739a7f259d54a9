/*
 * Gson request body sent under the keys liveChannelId and type.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class LiveChannelEventBody(
    @SerializedName("liveChannelId")
    val channelId: String?,

    @SerializedName("type")
    val eventType: String
)
