/*
 * Reads and writes AutoNumberFormat as a JSON object with four optional keys. It shares one String
 * adapter among fill, prefix and suffix, and uses a boxed Long adapter for startingNumber.
 * fromJson fills local variables key by key and builds the object only after the closing brace, so
 * an absent key and a JSON null both end up as a null field.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AutoNumberFormatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AutoNumberFormat>() {
    /**
     * Position in this list is what selectName returns, so the order must match the branches in
     * fromJson: 0 fill, 1 prefix, 2 startingNumber, 3 suffix.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fill",
            "prefix", "startingNumber", "suffix")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "fill")

    /**
     * javaObjectType requests the boxed java.lang.Long, so a JSON null can come back as null
     * instead of a primitive.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "startingNumber")

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("AutoNumberFormat").append(')') }

    override fun fromJson(reader: JsonReader): AutoNumberFormat {
        var fill: String? = null
        var prefix: String? = null
        var startingNumber: Long? = null
        var suffix: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the last value read wins because each branch simply overwrites its
            // variable.
            when (reader.selectName(options)) {
                0 -> fill = nullableStringAdapter.fromJson(reader)
                1 -> prefix = nullableStringAdapter.fromJson(reader)
                2 -> startingNumber = nullableLongAdapter.fromJson(reader)
                3 -> suffix = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName returns -1 for a key outside options without consuming it, so
                    // both the name and its value must be skipped to keep the reader in step.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AutoNumberFormat(
                fill = fill,
                prefix = prefix,
                startingNumber = startingNumber,
                suffix = suffix
        )
    }

    override fun toJson(writer: JsonWriter, value: AutoNumberFormat?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fill")
        nullableStringAdapter.toJson(writer, value.fill)
        writer.name("prefix")
        nullableStringAdapter.toJson(writer, value.prefix)
        writer.name("startingNumber")
        nullableLongAdapter.toJson(writer, value.startingNumber)
        writer.name("suffix")
        nullableStringAdapter.toJson(writer, value.suffix)
        writer.endObject()
    }
}
