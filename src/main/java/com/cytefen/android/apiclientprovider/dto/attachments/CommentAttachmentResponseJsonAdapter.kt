/*
 * Reads and writes CommentAttachmentResponse as a JSON object whose attachment sits under the key
 * "result" rather than the property name. version, message and resultCode must be present and
 * non-null, while the result may be absent or null. fromJson collects keys in any order, skips
 * unknown ones, and checks the required fields only after the object closes. toJson always writes
 * all four keys.
 */
package com.cytefen.android.apiclientprovider.dto.attachments

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CommentAttachmentResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CommentAttachmentResponse>() {
    /**
     * Index 3 is the JSON key "result", which fills the commentAttachmentResult property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("version", "message",
            "resultCode", "result")

    /**
     * The same int adapter serves both version and resultCode.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "version")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    /**
     * Decoding the nested attachment is delegated to whatever adapter this Moshi instance supplies
     * for CommentAttachmentResult.
     */
    private val nullableCommentAttachmentResultAdapter: JsonAdapter<CommentAttachmentResult?> =
            moshi.adapter(CommentAttachmentResult::class.java, emptySet(), "commentAttachmentResult")

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("CommentAttachmentResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CommentAttachmentResponse {
        var version: Int? = null
        var message: String? = null
        var resultCode: Int? = null
        var commentAttachmentResult: CommentAttachmentResult? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                2 -> resultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultCode", "resultCode", reader)
                // This branch has no null check, so both a JSON null and a missing key leave the
                // result null, and the constructor accepts that.
                3 -> commentAttachmentResult = nullableCommentAttachmentResultAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"version":1,"message":"ok","resultCode":0} yields a response with a null
        // result, while dropping "message" throws missingProperty.
        return CommentAttachmentResponse(
                version = version ?: throw Util.missingProperty("version", "version", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                resultCode = resultCode ?: throw Util.missingProperty("resultCode", "resultCode", reader),
                commentAttachmentResult = commentAttachmentResult
        )
    }

    override fun toJson(writer: JsonWriter, value_: CommentAttachmentResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("version")
        intAdapter.toJson(writer, value_.version)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("resultCode")
        intAdapter.toJson(writer, value_.resultCode)
        // Writing the key as "result" lets the output be read back by fromJson. A null result is
        // passed on to the nested adapter to write.
        writer.name("result")
        nullableCommentAttachmentResultAdapter.toJson(writer, value_.commentAttachmentResult)
        writer.endObject()
    }
}
