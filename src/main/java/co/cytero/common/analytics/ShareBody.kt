/*
 * Gson-mapped share payload: channel id, optional content id, type and video uid under matching
 * JSON keys.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class ShareBody(
    @SerializedName("channelId")
    val channelId: String,

    @SerializedName("contentId")
    val contentId: String?,

    @SerializedName("type")
    val type: String,

    @SerializedName("videoUid")
    val videoUid: String
)
