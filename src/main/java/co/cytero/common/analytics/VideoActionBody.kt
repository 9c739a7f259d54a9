/*
 * Gson-mapped video action payload. Only type is required; uid, channel, code and load time may be
 * null.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class VideoActionBody(
    @SerializedName("videoUid")
    val videoUid: String?,

    @SerializedName("channelId")
    val channelId: String?,

    @SerializedName("type")
    val type: String,

    @SerializedName("code")
    val code: Int?,

    @SerializedName("loadTime")
    val loadTime: Long?
)
