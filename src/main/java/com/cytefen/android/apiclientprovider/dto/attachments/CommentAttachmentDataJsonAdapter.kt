/*
 * Converts CommentAttachmentData to and from a JSON object with four required string fields.
 * fromJson reads keys in any order, keeps each value in a nullable local, skips unknown keys, and
 * only builds the object once the closing brace is consumed. toJson writes the four fields in a
 * fixed order through one shared String adapter.
 */
package com.cytefen.android.apiclientprovider.dto.attachments

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CommentAttachmentDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CommentAttachmentData>() {
    /**
     * The order of these names fixes the index that selectName returns, so 0 is fileName and 3 is
     * attachmentType, and reordering them means changing the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fileName", "mimeType",
            "uri", "attachmentType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fileName")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("CommentAttachmentData").append(')')
    }

    override fun fromJson(reader: JsonReader): CommentAttachmentData {
        var fileName: String? = null
        var mimeType: String? = null
        var uri: String? = null
        var attachmentType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull right here, while a key that never
                // appears is only caught after the loop. If a key repeats, the last value wins.
                0 -> fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName", "fileName", reader)
                1 -> mimeType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mimeType", "mimeType", reader)
                2 -> uri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri", reader)
                3 -> attachmentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attachmentType", "attachmentType", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown key and its whole value, nested or not, are discarded so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"fileName":"a","uri":"u","attachmentType":"t"} has no mimeType, so the
        // mimeType line throws missingProperty.
        return CommentAttachmentData(
                fileName = fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
                mimeType = mimeType ?: throw Util.missingProperty("mimeType", "mimeType", reader),
                uri = uri ?: throw Util.missingProperty("uri", "uri", reader),
                attachmentType = attachmentType ?: throw Util.missingProperty("attachmentType", "attachmentType", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CommentAttachmentData?) {
        // A null value cannot become a JSON object; callers that need a JSON null must go through
        // the nullSafe wrapper instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileName")
        stringAdapter.toJson(writer, value_.fileName)
        writer.name("mimeType")
        stringAdapter.toJson(writer, value_.mimeType)
        writer.name("uri")
        stringAdapter.toJson(writer, value_.uri)
        writer.name("attachmentType")
        stringAdapter.toJson(writer, value_.attachmentType)
        writer.endObject()
    }
}
