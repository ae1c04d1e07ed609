/*
 * Converts in both directions between plain Kotlin values and kotlinx.serialization JSON trees,
 * and encodes a string map that may be null as a JSON string.
 */
package com.cytefen.mobileshared.sheetengine.events

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

/**
 * A null map becomes JsonNull, so the result is the text null.
 */
fun Map<String, Any?>?.toJsonString(): String = Json.encodeToString(JsonElement.serializer(), this.toJsonElement())

fun Any?.toJsonElement(): JsonElement = when (this) {
    null -> JsonNull
    is JsonElement -> this
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is String -> JsonPrimitive(this)
    is Array<*> -> JsonArray(this.map { it.toJsonElement() })
    is List<*> -> JsonArray(this.map { it.toJsonElement() })
    is Map<*, *> -> JsonObject(this.map { "${it.key}" to it.value.toJsonElement() }.toMap())
    else -> throw IllegalArgumentException("Unexpected object when converting kotlin objets to JsonElement: $this")
}

fun JsonElement?.toKotlinObject(): Any? = when (this) {
    null -> null
    is JsonPrimitive -> {
        when {
            this.isString -> this.content
            else -> this.booleanOrNull ?: this.doubleOrNull
        }
    }
    is JsonArray -> this.map { jsonElement: JsonElement -> jsonElement.toKotlinObject() }
    is JsonObject -> this.entries.associate { (key, value) -> key to value.toKotlinObject() }
    else -> throw IllegalArgumentException("Unexpected object when converting JsonElement to kotlin objects: $this")
}
