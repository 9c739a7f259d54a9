/*
 * Reads a search response whose results sit under hits.hits and converts them to VideoItems
 * wrapped in a SearchVideosResponse. A single converter is picked for the whole batch from the
 * first hit's _type, and it decides between moment results and plain video results. When the input
 * is null or the hit array is missing or empty, it returns an empty response.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.ApiFactory
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.response.SearchVideosResponse
import co.cytero.core.api.model.util.array
import co.cytero.core.api.model.util.child
import co.cytero.core.api.model.util.objAt
import co.cytero.core.api.model.util.string
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.util.Date

class SearchVideosDeserializer : JsonDeserializer<SearchVideosResponse> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SearchVideosResponse {
        return if (json != null && json.asJsonObject != null) {
            val data = json.asJsonObject.child("hits")?.array("hits")
            if (data != null && data.size() > 0) {
                val gson: Gson = GsonBuilder().registerTypeAdapter(Date::class.java, ApiFactory.utcDateAdapter()).create()
                // Only the first hit's _type is checked, and the converter chosen from it is
                // applied to every hit, so a mixed array is parsed entirely one way.
                val type = data.objAt(0)?.string("_type")
                // Any type other than "cytero.moments", including a missing one, is parsed as a
                // plain video.
                val transform: ((Gson, JsonObject) -> VideoItem?) = when (type) {
                    "cytero.moments" -> { g, o -> VideoItem.fromMomentSearchResult(g, o)}
                    else -> {g, o -> VideoItem.fromVideoSearchResult(g, o)}
                }
                // Null conversions are dropped, e.g. three hits with one null result give a
                // response of two items.
                val result = data.map { el -> transform(gson, el.asJsonObject) }.filterNotNull()

                SearchVideosResponse(ArrayList(result))
            } else {
                SearchVideosResponse(ArrayList())
            }
        } else {
            SearchVideosResponse(ArrayList())
        }
    }
}
