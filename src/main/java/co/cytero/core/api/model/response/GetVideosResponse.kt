/*
 * Holds one page of videos, filled either by Gson through the SerializedName fields or by
 * fromSeries from a series JSON object. Callers ask hasMore() whether to request another page and
 * get the page's videos as a list from receivedItems().
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.util.array
import co.cytero.core.api.model.util.boolean as boolean_
import co.cytero.core.api.model.util.int as int_
import co.cytero.core.api.model.util.optString

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class GetVideosResponse : IVideosResponse<VideoItem> {
    companion object {
        /**
         * Builds the response by hand. When both totalPages and page are present, the computed
         * value replaces the hasMore flag: totalPages 3 with page 1 gives true, and with page 2
         * gives false.
         */
        fun fromSeries(root: JsonObject): GetVideosResponse {
            val gson = Gson()
            return GetVideosResponse().apply {
                channel = root.optString("id")
                hasMore = root.boolean_("hasMore")
                itemsPerPage = root.int_("itemsPerPage")
                page = root.int_("page")
                totalPages = root.int_("totalPages")

                if (totalPages != null && page != null) {
                    hasMore = totalPages!! > page!! + 1
                }

                val videoItems = ArrayList<VideoItem>()
                // A missing videos array leaves an empty array, not null.
                root.array("videos")?.forEach {
                    videoItems.add(VideoItem.fromSeries(gson, it.asJsonObject))
                }
                videos = videoItems.toTypedArray()
            }
        }
    }


    @SerializedName("id")
    var channel: String? = null

    @SerializedName("hasMore")
    var hasMore: Boolean = false

    @SerializedName("itemsPerPage")
    var itemsPerPage: Int? = null

    @SerializedName("page")
    var page: Int? = null

    @SerializedName("totalPages")
    var totalPages: Int? = null

    /**
     * Gson also accepts the key "items" here.
     */
    @SerializedName(value = "videos", alternate = ["items"])
    var videos: Array<VideoItem>? = null

    /**
     * A true flag wins. Otherwise the page numbers decide, with missing ones taken as 0, so with
     * neither present the result is false.
     */
    override fun hasMore(): Boolean {
        return if (hasMore) {
            true
        } else {
            return (totalPages ?: 0) > (page ?: 0) + 1
        }
    }

    /**
     * Copies the array into a new list, or returns null when no videos were set.
     */
    override fun receivedItems(): ArrayList<VideoItem>? {
        return if (videos != null) {
            arrayListOf(*videos!!)
        } else {
            null
        }
    }
}
