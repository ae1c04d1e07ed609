/*
 * Reads and writes a Tooltips object whose only field, "labelType", is handled by Moshi's
 * LabelType adapter. Parsing walks the object's keys and keeps the labelType value. Other keys are
 * skipped along with their values. It throws when labelType is null or missing. Writing needs a
 * non-null Tooltips and emits a single-key object.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * @see Tooltips
 */
internal class TooltipsJsonAdapter(moshi: Moshi) : JsonAdapter<Tooltips>() {
    /**
     * "labelType" sits at index 0, which is the branch taken in fromJson below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("labelType")
    private val labelTypeAdapter: JsonAdapter<LabelType> = moshi.adapter<LabelType>(LabelType::class.java,
        emptySet<Annotation>(), "labelType")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Tooltips").append(')')
    }

    override fun fromJson(reader: JsonReader): Tooltips {
        var name: LabelType? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null value here is rejected right away, because LabelType is non-nullable
                    // in Tooltips.
                    name = labelTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("labelType", "labelType",
                        reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the loop never saw labelType, the elvis branch throws, so a Tooltips is never built
        // without one.
        return Tooltips(
            labelType = name ?: throw Util.missingProperty("labelType", "labelType", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Tooltips?) {
        // Null is refused here; callers must wrap the adapter with nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("labelType")
        labelTypeAdapter.toJson(writer, value_.labelType)
        writer.endObject()
    }
}
