/*
 * Converts ConversationSubmission to and from a JSON object holding one comment field, passing the
 * comment itself to Moshi's adapter for CommentData. Reading skips unknown names and requires
 * comment to be present and non-null. Writing always emits the comment field.
 */
package com.cytefen.android.apiclientprovider.dto.conversations

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ConversationSubmissionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConversationSubmission>() {
    private val options: JsonReader.Options = JsonReader.Options.of("comment")

    private val commentDataAdapter: JsonAdapter<CommentData> =
        moshi.adapter(CommentData::class.java, emptySet(), "comment")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ConversationSubmission").append(')')
    }

    override fun fromJson(reader: JsonReader): ConversationSubmission {
        var comment: CommentData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null fails here; a missing comment fails after the loop, because
                    // the field has no default.
                    comment = commentDataAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("comment", "comment", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No mask or reflection is needed, because the only field has no default, so the primary
        // constructor is called directly.
        return ConversationSubmission(
            comment = comment ?: throw Util.missingProperty("comment", "comment", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ConversationSubmission?) {
        if (value_ == null) {
            // Refuses null; wrap this adapter with nullSafe() to write nullable values.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("comment")
        commentDataAdapter.toJson(writer, value_.comment)
        writer.endObject()
    }
}
