/*
 * Deserializes a JSON array into Subscription objects by handing each element to the Gson context;
 * a null JSON element or a null context gives an empty array.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.Subscription
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class SubscriptionsArrayDeserializer : JsonDeserializer<Array<Subscription>> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?, context: JsonDeserializationContext?
    ): Array<Subscription> {
         // Each element must be a JSON object, or asJsonObject throws; null results are dropped,
         // so the output can be shorter than the input.
         return if (json != null && context != null) json.asJsonArray.run {
             (0 .. size() - 1).mapNotNull { i -> context.deserialize<Subscription?>(get(i).asJsonObject,
                 Subscription::class.java)
             }
         }.toTypedArray()  else arrayOf()
    }
}
