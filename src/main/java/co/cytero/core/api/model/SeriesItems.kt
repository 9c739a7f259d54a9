/*
 * Holds one Gson-parsed page of series items with its paging counters, exposed to callers through
 * IVideosResponse.
 */
package co.cytero.core.api.model

import co.cytero.core.api.model.response.IVideosResponse

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class SeriesItems : IVideosResponse<SeriesVideoItem> {

    @SerializedName("itemsPerPage")
    var itemsPerPage: Int? = null

    @SerializedName("totalPages")
    var totalPages: Int? = null

    @SerializedName("page")
    var page: Int? = null

    @SerializedName("items")
    var items: ArrayList<SeriesVideoItem>? = null

    /**
     * Treats page as zero-based: totalPages 3 and page 1 give 3 > 2, true; page 2 gives false;
     * nulls count as 0.
     */
    override fun hasMore() = (totalPages ?: 0) > (page ?: 0) + 1

    override fun receivedItems() = this.items
}
