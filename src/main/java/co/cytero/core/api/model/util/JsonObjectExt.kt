/*
 * Extension helpers that read typed values from Gson objects; the plain variants need the key to
 * be present, while the nullable and defaulted ones tolerate its absence.
 */
package co.cytero.core.api.model.util

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun JsonObject.child(key: String): JsonObject? = get(key)?.asJsonObject

fun JsonArray.objAt(index: Int): JsonObject? = get(index)?.asJsonObject

/**
 * An absent key makes get return null, so this call throws, as string, boolean and int without a
 * default do.
 */
fun JsonObject.array(key: String): JsonArray?= this.get(key).asJsonArray

fun JsonObject.string(key: String): String = this.get(key).asString

/**
 * Only an absent key gives null; an explicit JSON null is a JsonNull, whose asString throws.
 */
fun JsonObject.optString(key: String): String?= get(key)?.asString

fun JsonObject.stringArray(key: String): Array<String>? = get(key)?.asJsonArray?.map { item ->
    item.asString
}?.toTypedArray()

fun JsonObject.intArray(key: String): Array<Int>? = get(key)?.asJsonArray?.map { item ->
    item.asInt
}?.toTypedArray()

fun JsonObject.floatArray(key: String): Array<Float>? = get(key)?.asJsonArray?.map { item ->
    item.asFloat
}?.toTypedArray()

fun JsonObject.stringList(key: String): List<String>? = get(key)?.asJsonArray?.map { item ->
    item.asString
}?.toList()

fun JsonObject.intList(key: String): List<Int>? = get(key)?.asJsonArray?.map { item ->
    item.asInt
}?.toList()

fun JsonObject.floatList(key: String): List<Float>? = get(key)?.asJsonArray?.map { item ->
    item.asFloat
}?.toList()

fun JsonObject.boolean(key: String): Boolean = this.get(key).asBoolean

/**
 * The default applies only when the key is absent, not when it maps to JSON null.
 */
fun JsonObject.boolean(key: String, defaultValue: Boolean): Boolean = get(key)?.asBoolean ?: defaultValue

fun JsonObject.int(key: String): Int = this.get(key).asInt

fun JsonObject.int(key: String, defaultValue: Int): Int = get(key)?.asInt ?: defaultValue
