/*
 * Converts HomeDoFavoriteItemData to and from a JSON object with the keys "type" and "objectId".
 * Reading walks the object key by key, matches each name against the option list, and hands each
 * value to the String or Long adapter. The data object is built only after endObject. Writing
 * emits both keys in a fixed order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HomeDoFavoriteItemDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<HomeDoFavoriteItemData>() {
    override fun toString() = "GeneratedJsonAdapter(HomeDoFavoriteItemData)"

    /**
     * Order matters: selectName returns 0 for "type" and 1 for "objectId", which match the when
     * branches below.
     */
    private val options = JsonReader.Options.of("type", "objectId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "objectId")

    override fun fromJson(jsonReader: JsonReader): HomeDoFavoriteItemData {
        jsonReader.beginObject()
        var type: String? = null
        var objectId: Long? = null

        // Runs after the loop, so a key absent from the object fails only once the whole object
        // has been read.
        fun <T : Any> missingProperty(value: T?, field: String): T = value ?: throw Util.missingProperty(field, field, jsonReader)
        // Rejects an explicit JSON null for a key that is present, as in {"type":null}.
        fun <T : Any> unexpectedNull(value: T?, field: String): T = value ?: throw Util.unexpectedNull(field, field, jsonReader)

        reading@ while (jsonReader.hasNext()) {
            when (jsonReader.selectName(options)) {
                -1 -> {
                    // Unknown names are dropped together with their values, so
                    // {"type":"a","objectId":5,"extra":1} still reads as type "a" and objectId 5.
                    jsonReader.skipName()
                    jsonReader.skipValue()
                    continue@reading
                }
                // If a key repeats, the later value overwrites the earlier one.
                0 -> type = unexpectedNull(stringAdapter.fromJson(jsonReader), "type")
                1 -> objectId = unexpectedNull(longAdapter.fromJson(jsonReader), "objectId")
            }
        }
        jsonReader.endObject()

        return HomeDoFavoriteItemData(
            type = missingProperty(type, "type"),
            objectId = missingProperty(objectId, "objectId")
        )
    }

    override fun toJson(jsonWriter: JsonWriter, value_: HomeDoFavoriteItemData?) {
        // A null value fails here instead of writing a JSON null.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        jsonWriter.beginObject()

        jsonWriter.name("type")
        stringAdapter.toJson(jsonWriter, value_.type)

        jsonWriter.name("objectId")
        longAdapter.toJson(jsonWriter, value_.objectId)

        jsonWriter.endObject()
    }
}
