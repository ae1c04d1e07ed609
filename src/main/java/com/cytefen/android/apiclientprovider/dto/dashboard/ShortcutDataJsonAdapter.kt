/*
 * Converts ShortcutData objects to and from JSON with Moshi, using adapters fetched once from the
 * constructor's Moshi instance. fromJson matches keys in any order against a fixed name table,
 * keeps values in locals and builds the object after it closes. toJson writes the six keys back in
 * table order. attachmentType, label, labelFormat and order are required; hyperlink and mimeType
 * may be null or absent.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShortcutDataJsonAdapter(moshi: Moshi) : JsonAdapter<ShortcutData>() {
    /**
     * Each name's position is the index selectName returns, and fromJson's branches match it, so
     * reordering this list changes which field a key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("attachmentType", "hyperlink",
            "label", "labelFormat", "order", "mimeType")

    /**
     * One non-nullable adapter serves the required attachmentType, label and labelFormat.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "attachmentType")

    private val nullableHyperlinkAdapter: JsonAdapter<Hyperlink?> = moshi.adapter(Hyperlink::class.java,
            emptySet(), "hyperlink")

    /**
     * Primitive Int adapter, since order is required and has no null form in ShortcutData.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "order")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "mimeType")

    /**
     * Unknown keys are skipped and a repeated key keeps its last value. A required key given as
     * null fails at once with unexpectedNull, and one never seen fails after endObject with
     * missingProperty; {"label":"Website","labelFormat":"<div>Website</div>","order":0} throws for
     * attachmentType.
     */
    override fun fromJson(reader: JsonReader): ShortcutData {
        reader.beginObject()
        var attachmentType: String? = null
        var hyperlink: Hyperlink? = null
        var label: String? = null
        var labelFormat: String? = null
        var order: Int? = null
        var mimeType: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> attachmentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attachmentType", "attachmentType", reader)
                1 -> hyperlink = nullableHyperlinkAdapter.fromJson(reader)
                2 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label", reader)
                3 -> labelFormat = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("labelFormat", "labelFormat", reader)
                4 -> order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order", "order", reader)
                5 -> mimeType = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ShortcutData(
                attachmentType = attachmentType ?: throw Util.missingProperty("attachmentType",
                        "attachmentType", reader),
                hyperlink = hyperlink,
                label = label ?: throw Util.missingProperty("label", "label", reader),
                labelFormat = labelFormat ?: throw Util.missingProperty("labelFormat",
                        "labelFormat", reader),
                order = order ?: throw Util.missingProperty("order", "order", reader),
                mimeType = mimeType
        )
    }

    /**
     * Always writes all six keys; a null ShortcutData itself is rejected unless the adapter is
     * wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ShortcutData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        writer.beginObject()
        writer.name("attachmentType")
        stringAdapter.toJson(writer, value.attachmentType)
        writer.name("hyperlink")
        nullableHyperlinkAdapter.toJson(writer, value.hyperlink)
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.name("labelFormat")
        stringAdapter.toJson(writer, value.labelFormat)
        writer.name("order")
        intAdapter.toJson(writer, value.order)
        writer.name("mimeType")
        nullableStringAdapter.toJson(writer, value.mimeType)
        writer.endObject()
    }

    /**
     * Capacity 34 fits exactly: 21 prefix characters, 12 for "ShortcutData" and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ShortcutData").append(')')
    }
}
