/*
 * Converts between JSON objects and CommentAttachmentResult values for Moshi. fromJson walks the
 * object's keys and matches each one by position against the options table. It reads the value
 * with that field's type-specific adapter into a local, then builds the result once the object
 * closes. toJson writes every field back under the same key names. The delegate adapters come from
 * the Moshi instance once, at construction, and are reused on every call. A required field that is
 * null or absent ends in a thrown exception, while attachmentSubType, url and urlExpiresInMillis
 * may stay null.
 */
package com.cytefen.android.apiclientprovider.dto.attachments

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CommentAttachmentResultJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CommentAttachmentResult>() {
    /**
     * The position of each name here is the index selectName returns, so the numbered when
     * branches in fromJson depend on this order; adding or reordering a name means renumbering
     * those branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "attachmentType",
        "attachmentSubType",
        "mimeType",
        "parentType",
        "createdAt",
        "createdBy",
        "name",
        "sizeInKb",
        "url",
        "urlExpiresInMillis",
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "id",
    )

    /**
     * Shared by every required string field: attachmentType, mimeType, parentType, createdAt and
     * name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "attachmentType",
    )

    /**
     * Shared by the two optional string fields, attachmentSubType and url.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "attachmentSubType",
    )

    private val createdByAdapter: JsonAdapter<CreatedBy> = moshi.adapter(
        CreatedBy::class.java,
        emptySet(),
        "createdBy",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "sizeInKb",
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "urlExpiresInMillis",
    )

    /**
     * The capacity of 45 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 23
     * for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("CommentAttachmentResult").append(')') }

    override fun fromJson(reader: JsonReader): CommentAttachmentResult {
        // Every local starts as null, so after the loop a null required field means its key never
        // appeared; for optional fields an absent key and an explicit JSON null both leave the
        // property null.
        var id: Long? = null
        var attachmentType: String? = null
        var attachmentSubType: String? = null
        var mimeType: String? = null
        var parentType: String? = null
        var createdAt: String? = null
        var createdBy: CreatedBy? = null
        var name: String? = null
        var sizeInKb: Int? = null
        var url: String? = null
        var urlExpiresInMillis: Int? = null
        reader.beginObject()
        // Keys may arrive in any order; if a key repeats, the later value overwrites the earlier
        // one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A required key that is present but holds JSON null is rejected here, naming
                    // the property and the reader's path, before the rest of the object is read.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }

                1 -> {
                    attachmentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attachmentType", "attachmentType", reader)
                }

                2 -> {
                    attachmentSubType = nullableStringAdapter.fromJson(reader)
                }

                3 -> {
                    mimeType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mimeType", "mimeType", reader)
                }

                4 -> {
                    parentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentType", "parentType", reader)
                }

                5 -> {
                    createdAt = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)
                }

                6 -> {
                    createdBy = createdByAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "createdBy",
                            "createdBy",
                            reader,
                        )
                }

                7 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "name",
                        "name",
                        reader,
                    )
                }

                8 -> {
                    sizeInKb = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "sizeInKb",
                        "sizeInKb",
                        reader,
                    )
                }

                9 -> {
                    url = nullableStringAdapter.fromJson(reader)
                }

                10 -> {
                    urlExpiresInMillis = nullableIntAdapter.fromJson(reader)
                }

                -1 -> {
                    // An unknown key (index -1) has both its name and its value skipped, so extra
                    // fields in the input do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence checks run only after the object is closed, in argument order, so with several
        // required keys missing the error names the first one, starting with id.
        return CommentAttachmentResult(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            attachmentType = attachmentType ?: throw Util.missingProperty("attachmentType", "attachmentType", reader),
            attachmentSubType = attachmentSubType,
            mimeType = mimeType ?: throw Util.missingProperty("mimeType", "mimeType", reader),
            parentType = parentType ?: throw Util.missingProperty("parentType", "parentType", reader),
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
            createdBy = createdBy ?: throw Util.missingProperty("createdBy", "createdBy", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            sizeInKb = sizeInKb ?: throw Util.missingProperty("sizeInKb", "sizeInKb", reader),
            url = url,
            urlExpiresInMillis = urlExpiresInMillis,
        )
    }

    override fun toJson(writer: JsonWriter, value_: CommentAttachmentResult?) {
        // A null value is refused rather than written as JSON null; callers that need null output
        // must use the nullSafe wrapper named in the message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eleven keys are always written, in the same order as the options table; nullable
        // fields go to adapters that accept null.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("attachmentType")
        stringAdapter.toJson(writer, value_.attachmentType)
        writer.name("attachmentSubType")
        nullableStringAdapter.toJson(writer, value_.attachmentSubType)
        writer.name("mimeType")
        stringAdapter.toJson(writer, value_.mimeType)
        writer.name("parentType")
        stringAdapter.toJson(writer, value_.parentType)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.name("createdBy")
        createdByAdapter.toJson(writer, value_.createdBy)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("sizeInKb")
        intAdapter.toJson(writer, value_.sizeInKb)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("urlExpiresInMillis")
        nullableIntAdapter.toJson(writer, value_.urlExpiresInMillis)
        writer.endObject()
    }
}
