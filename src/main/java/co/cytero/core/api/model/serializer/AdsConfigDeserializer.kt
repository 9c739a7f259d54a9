/*
 * Turns an ads-settings JSON object into an AdsConfig from its frequency list, offsets, enabled
 * flag and a nested source object. It hands the source back to the Gson context, and a null input
 * or missing fields fall back to defaults instead of failing.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsSource
import co.cytero.core.api.model.util.boolean
import co.cytero.core.api.model.util.floatList
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import kotlin.math.max

class AdsConfigDeserializer : JsonDeserializer<AdsConfig> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): AdsConfig {
        val jsonObject = json?.asJsonObject
        // Each frequency entry is raised to at least 1, so [0, 3, -2] becomes [1, 3, 1], while a
        // missing or empty array becomes the single-entry list [0].
        val order = jsonObject?.get("frequency")?.asJsonArray?.map { element -> max(element.asInt, 1) }
            ?.takeIf { it.isNotEmpty() }
            ?: ArrayList<Int>().apply { add(0) }
        val offset = jsonObject?.floatList("offsets")
        // A null input object yields false here.
        val enabled = jsonObject?.boolean("enabled", false) ?: false
        val source = context?.deserialize<AdsSource>(
            jsonObject?.getAsJsonObject("source"),
            AdsSource::class.java
        )

        return AdsConfig(order, offset, enabled, source)
    }
}
