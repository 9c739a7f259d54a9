/*
 * VideoItem variant that always reports isSeries true and adds an optional channelItemIds array.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

class SeriesVideoItem : VideoItem() {

    override val isSeries: Boolean
        get() = true

    @SerializedName("unused")
    override var source: VideoSource? = null

    var channelItemIds: Array<String>? = null
}
