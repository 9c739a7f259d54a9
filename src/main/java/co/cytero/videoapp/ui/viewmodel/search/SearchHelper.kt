/*
 * Builds Elasticsearch search-template request bodies for one result tab and sends them
 * asynchronously through Retrofit, then reports the outcome to an optional listener. query picks a
 * template id from the filter type and wraps it with the site, query text, offset and a page size
 * of 20. It then enqueues the call on searchSeries for SERIES and on search for every other type.
 * Each callback keeps the from, filter type and query of its own request, so every answer reaches
 * the listener tagged with the page, tab and query it was made for. The microsite and api are
 * fixed once, at construction, from the context.
 */
package co.cytero.videoapp.ui.viewmodel.search

import android.content.Context

import co.cytero.core.api.ApiFactory
import co.cytero.core.api.ElasticSearchApi
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.response.SearchSeriesResponse
import co.cytero.core.api.model.response.SearchVideosResponse
import co.cytero.core.util.AppUtil
import co.cytero.videoapp.ui.viewmodel.search.SearchState.FilterType

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchHelper(
    context: Context,
    val searchListener: SearchListener?
) {

    private val microsite: String
    private val api: ElasticSearchApi
    /**
     * Page size sent as "size" on every request, so with from = 40 the server is asked for hits 40
     * to 59.
     */
    private val SEARCH_RESULTS_COUNT = 20

    /**
     * Both methods echo back the request's from, filter type and query, so a caller can ignore
     * answers for a tab or query it has moved away from.
     */
    interface SearchListener {
        fun onSearchSuccess(
            videos: ArrayList<VideoItem>,
            from: Int,
            filterType: FilterType,
            query: String?
        )

        fun onSearchFail(e: Throwable?, from: Int, filterType: FilterType, query: String?)
    }

    /**
     * Both values are read only here, so a microsite change after construction is not seen by this
     * instance.
     */
    init {
        microsite = AppUtil.getMicrosite(context)
        api = ApiFactory.createElasticSearchApi(context)
    }

    /**
     * The when is an expression and must be exhaustive, so adding a FilterType will not compile
     * until it gets a template id here; SCENES uses the moments template.
     */
    private fun getTemplateByTabId(filterType: FilterType): String {
        return when (filterType) {
            FilterType.MOVIES -> "moviesTemplate"
            FilterType.SERIES -> "seriesTemplate"
            FilterType.SCENES -> "momentsTemplate"
            FilterType.VIDEOS -> "videosTemplate"
        }
    }

    /**
     * from is the zero-based offset of the first hit, so the next page is requested with from plus
     * 20; a null query is still sent.
     */
    fun query(filterType: FilterType, query: String?, from: Int) {
        when (filterType) {
            // Series results come from a different endpoint with a different response type, so
            // they need their own callback class.
            FilterType.SERIES -> {
                val call = api.searchSeries(
                    getTemplateBody(
                        getTemplateByTabId(filterType),
                        query,
                        from,
                        SEARCH_RESULTS_COUNT
                    )
                )
                call.enqueue(SeriesQueryCallback(from, filterType, query))
            }
            else -> {
                val call = api.search(
                    getTemplateBody(
                        getTemplateByTabId(filterType),
                        query,
                        from,
                        SEARCH_RESULTS_COUNT
                    )
                )
                call.enqueue(VideosQueryCallback(from, filterType, query))
            }
        }
    }

    /**
     * Produces {"id": templateId, "params": {"site", "query_string", "from", "size"}}, and a null
     * query becomes a JSON null for query_string.
     */
    private fun getTemplateBody(
        templateId: String,
        query: String?,
        from: Int,
        count: Int
    ): JsonElement {
        val templateObject = JsonObject()
        templateObject.addProperty("id", templateId)

        val paramsObject = JsonObject()
        paramsObject.addProperty("site", microsite)
        paramsObject.addProperty("query_string", query)
        paramsObject.addProperty("from", from)
        paramsObject.addProperty("size", count)

        templateObject.add("params", paramsObject)

        return templateObject
    }

    private inner class VideosQueryCallback(
        private val from: Int,
        private val filterType: FilterType,
        private val query: String?
    ) : javax.security.auth.callback.Callback, Callback<SearchVideosResponse> {

        /**
         * Covers network errors and response conversion errors, and the throwable is passed
         * through unchanged.
         */
        override fun onFailure(call: Call<SearchVideosResponse>?, t: Throwable?) {
            searchListener?.onSearchFail(t, from, filterType, query)
        }

        /**
         * Any non-null response counts as success, so an error status gives a null body that is
         * delivered as an empty list rather than as a failure.
         */
        override fun onResponse(call: Call<SearchVideosResponse>?, response: Response<SearchVideosResponse>?) {
            if (response == null) {
                searchListener?.onSearchFail(null, from, filterType, query)
            } else {
                searchListener?.onSearchSuccess(
                    response.body()?.videos ?: ArrayList(),
                    from, filterType, query
                )
            }
        }
    }

    private inner class SeriesQueryCallback(
        private val from: Int,
        private val filterType: FilterType,
        private val query: String?
    ) : javax.security.auth.callback.Callback, Callback<SearchSeriesResponse> {

        override fun onFailure(call: Call<SearchSeriesResponse>?, t: Throwable?) {
            searchListener?.onSearchFail(t, from, filterType, query)
        }

        /**
         * Same handling as the video callback, but the list is read from the series response's
         * videos field.
         */
        override fun onResponse(call: Call<SearchSeriesResponse>?, response: Response<SearchSeriesResponse>?) {
            if (response == null) {
                searchListener?.onSearchFail(null, from, filterType, query)
            } else {
                searchListener?.onSearchSuccess(
                    response.body()?.videos ?: ArrayList(),
                    from, filterType, query
                )
            }
        }

    }

}
