/*
 * Gson body pairing a time marker, sent as "timemarker", with a tag.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class AddMomentBody(
    @SerializedName("timemarker")
    val timeMarker: Long,

    @SerializedName("tag")
    val tag: String
)
