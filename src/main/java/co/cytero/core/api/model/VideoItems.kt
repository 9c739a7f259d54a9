/*
 * Holds one Gson-parsed page of general video items and its paging counters, exposed through
 * IVideosResponse.
 */
package co.cytero.core.api.model

import co.cytero.core.api.model.response.IVideosResponse

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class VideoItems : IVideosResponse<VideoItem> {

    @SerializedName("itemsPerPage")
    var itemsPerPage: Int? = null

    @SerializedName("totalPages")
    var totalPages: Int? = null

    @SerializedName("page")
    var page: Int? = null

    @SerializedName("items")
    var items: ArrayList<VideoItem>? = null

    /**
     * True while a page after this one remains: totalPages 2 and page 0 give true; a null page
     * counts as 0.
     */
    override fun hasMore() = (totalPages ?: 0) > (page ?: 0) + 1

    override fun receivedItems() = this.items
}
