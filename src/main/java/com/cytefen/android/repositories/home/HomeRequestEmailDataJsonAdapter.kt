/*
 * Reads and writes HomeRequestEmailData as a JSON object with a numeric id and a string type, and
 * both fields are required. fromJson matches keys through a fixed options table and skips keys it
 * does not know. toJson always writes id, then type.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class HomeRequestEmailDataJsonAdapter(moshi: Moshi) : JsonAdapter<HomeRequestEmailData>() {
    /**
     * selectName returns 0 for "id" and 1 for "type", and the when branches below depend on that
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    override fun toString(): String = "GeneratedJsonAdapter(HomeRequestEmailData)"

    override fun fromJson(reader: JsonReader): HomeRequestEmailData {
        var id: Long? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either key throws here. A key left out entirely is
                // caught after the loop by missingProperty.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                -1 -> { // Unknown name, skip it.
                    // An unknown key is skipped by dropping both its name and its value, so the
                    // reader stays on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the last value wins, because each branch overwrites its local
        // variable.
        return HomeRequestEmailData(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HomeRequestEmailData?) {
        if (value_ == null) {
            // This adapter refuses null. A nullable value has to go through a nullSafe wrapper
            // instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
