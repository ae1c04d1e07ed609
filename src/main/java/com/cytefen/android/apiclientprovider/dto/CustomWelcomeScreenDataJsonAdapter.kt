/*
 * Converts CustomWelcomeScreenData to and from a JSON object with the keys "URL" and
 * "requiresAccept". fromJson gathers both values in one pass over the object, skips other keys and
 * leaves a missing one null. toJson writes both keys in fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CustomWelcomeScreenDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CustomWelcomeScreenData>() {
    /**
     * "URL" is the JSON name of customWelcomeURL, so it gets index 0 and requiresAccept gets index
     * 1; the Kotlin property name itself is never matched.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("URL", "requiresAccept")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "customWelcomeURL")

    /**
     * A boxed Boolean lets a JSON null or an absent key come through as null rather than false.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "requiresAccept")

    public override fun toString(): String {
        return buildString(45) {
            append("GeneratedJsonAdapter(").append("CustomWelcomeScreenData").append(')')
        }
    }

    public override fun fromJson(reader: JsonReader): CustomWelcomeScreenData? {
        var customWelcomeURL: String? = null
        var requiresAccept: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> customWelcomeURL = nullableStringAdapter.fromJson(reader)

                1 -> requiresAccept = nullableBooleanAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CustomWelcomeScreenData(
            customWelcomeURL = customWelcomeURL,
            requiresAccept = requiresAccept
        )
    }

    public override fun toJson(writer: JsonWriter, value_: CustomWelcomeScreenData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Writes under "URL" rather than the property name, so the output reads back through
        // fromJson.
        writer.name("URL")
        nullableStringAdapter.toJson(writer, value_.customWelcomeURL)
        writer.name("requiresAccept")
        nullableBooleanAdapter.toJson(writer, value_.requiresAccept)
        writer.endObject()
    }
}
