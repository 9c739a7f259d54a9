/*
 * Reads a search response whose results sit under hits.hits and turns each hit into a VideoItem
 * through the series-result factory, wrapping them in a SearchSeriesResponse. When the input is
 * null or the hit array is missing or empty, it returns an empty response and never null.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.ApiFactory
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.response.SearchSeriesResponse
import co.cytero.core.api.model.util.array
import co.cytero.core.api.model.util.child
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class SearchSeriesDeserializer : JsonDeserializer<SearchSeriesResponse>{
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SearchSeriesResponse {
        return if (json != null && json.asJsonObject != null) {
            val data = json.asJsonObject.child("hits")?.array("hits")
            if (data != null && data.size() > 0) {
                // A fresh Gson with the UTC date adapter is built on every call, so dates inside
                // hits use that adapter rather than the outer context's settings.
                val gson: Gson = GsonBuilder().registerTypeAdapter(Date::class.java, ApiFactory.utcDateAdapter()).create()
                // Hits for which the factory returns null are dropped, so the response can hold
                // fewer items than the array.
                val result = data.map { el -> VideoItem.fromSeriesSearchResult(gson, el.asJsonObject) }.filterNotNull()

                SearchSeriesResponse(ArrayList(result))
            } else {
                SearchSeriesResponse(ArrayList())
            }
        } else {
            SearchSeriesResponse(ArrayList())
        }
    }

}
