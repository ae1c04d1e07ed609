/*
 * Converts TemplatesData to and from a JSON object with a single "data" key. The list itself is
 * handled by Moshi's adapter for List of Data, and unknown keys are skipped. fromJson records in a
 * bitmask whether "data" appeared. It then builds the object either through the plain constructor
 * or through Kotlin's default-arguments constructor, which it finds by reflection once and caches.
 */
package com.cytefen.android.repositories.templates

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplatesDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TemplatesData>() {
    /**
     * selectName returns this list's index, 0 for "data", or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val nullableListOfDataAdapter: JsonAdapter<List<TemplatesData.Data>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TemplatesData.Data::class.java),
            emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<TemplatesData>? = null

    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("TemplatesData").append(')') }

    override fun fromJson(reader: JsonReader): TemplatesData {
        var data: List<TemplatesData.Data>? = null
        // All bits set means every parameter still takes its default; reading a key clears its
        // bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableListOfDataAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All fields were present, so the primary constructor can be used directly
        if (mask0 == -2) {
            return TemplatesData(
                data = data
            )
        } else {
            // Kotlin's synthetic constructor takes the arguments, then the mask (a set bit selects
            // the default), then a marker; with mask -1, data gets its default of null.
            val localConstructor: Constructor<TemplatesData> = this.constructorRef ?:
                    TemplatesData::class.java.getDeclaredConstructor(List::class.java, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                data,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TemplatesData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableListOfDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
