/*
 * Builds a SeriesVideoItem by parsing the same JSON object twice with a private Gson: once into
 * the item and once into MovieData. It then derives hasSeries from the MovieData seasons and tags
 * the item as "series". Input that is not a JSON object yields null.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.SeriesVideoItem
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class SeriesVideoItemDeserializer : JsonDeserializer<SeriesVideoItem?> {
    /**
     * Set once in init and used for both parses; any field named exactly "source", in any class,
     * is skipped, and no adapters from the calling context apply.
     */
    internal var mGson: Gson

    init {
        mGson = GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes?): Boolean {
                    return f?.name.equals("source", ignoreCase = false)
                }

                override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                    return false
                }
            })
            .create()
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SeriesVideoItem? {
        if (json.isJsonObject) {
            val videoItem = mGson.fromJson(json, SeriesVideoItem::class.java)
            // Assigning movieData after the first parse replaces whatever value that parse set.
            videoItem.movieData = mGson.fromJson(json, MovieData::class.java)
            // Without movieData, hasSeries is false.
            videoItem.hasSeries = videoItem?.movieData?.hasSeasons() ?: false
            videoItem.videoType = "series"
            return videoItem
        }
        return null
    }
}
