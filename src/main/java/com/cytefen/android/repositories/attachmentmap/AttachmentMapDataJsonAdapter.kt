/*
 * Reads and writes AttachmentMapData as a JSON object through Moshi, one field at a time. fromJson
 * matches each key against a fixed options table and reads the value with a delegate adapter for
 * its type. It keeps each result in a nullable local until the object closes, then builds the data
 * object and throws if any required field was never seen. toJson writes all twelve keys in a fixed
 * order. The delegate adapters are looked up from the Moshi instance once, at construction, and
 * both directions share them.
 */
package com.cytefen.android.repositories.attachmentmap

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AttachmentMapDataJsonAdapter(moshi: Moshi) : JsonAdapter<AttachmentMapData>() {
    /**
     * The order matters: selectName returns the index of the matched name, and the branches in
     * fromJson expect 0 to be "id" through 11 to be "urlExpiresInMillis", so reordering here
     * without updating them sends values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "parentId", "attachmentType",
            "attachmentSubType", "mimeType", "parentType", "createdAt", "createdBy", "name", "sizeInKb", "url",
            "urlExpiresInMillis")

    /**
     * Uses the primitive long type and is shared by every required Long field: id, parentId and
     * createdAt.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")

    /**
     * Shared by every required String field: attachmentType, parentType, name and url.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "attachmentType")

    /**
     * Same String type as stringAdapter but typed nullable, so a JSON null for attachmentSubType
     * or mimeType is kept as null instead of rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "attachmentSubType")

    /**
     * Nullable because createdBy may be null or absent; the nested object is decoded by whatever
     * adapter Moshi resolves for AttachmentCreator.
     */
    private val nullableAttachmentCreatorAdapter: JsonAdapter<AttachmentMapData.AttachmentCreator?> =
            moshi.adapter(AttachmentMapData.AttachmentCreator::class.java, emptySet(), "createdBy")

    /**
     * Uses the boxed Long type (javaObjectType) rather than longAdapter's primitive one, so
     * sizeInKb and urlExpiresInMillis can hold null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
            "sizeInKb")

    /**
     * The capacity fits the result exactly: "GeneratedJsonAdapter(" is 21 characters, the type
     * name 17 and ")" 1, giving 39.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AttachmentMapData").append(')')
    }

    override fun fromJson(reader: JsonReader): AttachmentMapData {
        // Every local starts null, so after the loop null on a required field means its key never
        // appeared; if a key appears twice, the later value wins.
        var id: Long? = null
        var parentId: Long? = null
        var attachmentType: String? = null
        var attachmentSubType: String? = null
        var mimeType: String? = null
        var parentType: String? = null
        var createdAt: Long? = null
        var createdBy: AttachmentMapData.AttachmentCreator? = null
        var name: String? = null
        var sizeInKb: Long? = null
        var url: String? = null
        var urlExpiresInMillis: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns -1 for any key not in options, which the last branch handles.
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader)
                    // An explicit JSON null on a required field fails here with unexpectedNull,
                    // which is different from the missingProperty error thrown later when the key
                    // is absent.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    parentId = longAdapter.fromJson(reader)
                    if (parentId == null) {
                        throw Util.unexpectedNull("parentId", "parentId", reader)
                    }
                }
                2 -> {
                    attachmentType = stringAdapter.fromJson(reader)
                    if (attachmentType == null) {
                        throw Util.unexpectedNull("attachmentType", "attachmentType", reader)
                    }
                }
                // For optional fields, an explicit null and an absent key both end as null.
                3 -> attachmentSubType = nullableStringAdapter.fromJson(reader)
                4 -> mimeType = nullableStringAdapter.fromJson(reader)
                5 -> {
                    parentType = stringAdapter.fromJson(reader)
                    if (parentType == null) {
                        throw Util.unexpectedNull("parentType", "parentType", reader)
                    }
                }
                6 -> {
                    createdAt = longAdapter.fromJson(reader)
                    if (createdAt == null) {
                        throw Util.unexpectedNull("createdAt", "createdAt", reader)
                    }
                }
                7 -> createdBy = nullableAttachmentCreatorAdapter.fromJson(reader)
                8 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                9 -> sizeInKb = nullableLongAdapter.fromJson(reader)
                10 -> {
                    url = stringAdapter.fromJson(reader)
                    if (url == null) {
                        throw Util.unexpectedNull("url", "url", reader)
                    }
                }
                11 -> urlExpiresInMillis = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the whole value, nested content included, lets
                    // unknown keys pass without failing the parse.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so it must come after the loop has read every entry.
        reader.endObject()
        // Any required field still null here was absent from the JSON and raises missingProperty,
        // while optional fields are passed through unchanged.
        return AttachmentMapData(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                parentId = parentId ?: throw Util.missingProperty("parentId", "parentId", reader),
                attachmentType = attachmentType ?: throw Util.missingProperty("attachmentType",
                        "attachmentType", reader),
                attachmentSubType = attachmentSubType,
                mimeType = mimeType,
                parentType = parentType ?: throw Util.missingProperty("parentType", "parentType", reader),
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                createdBy = createdBy,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                sizeInKb = sizeInKb,
                url = url ?: throw Util.missingProperty("url", "url", reader),
                urlExpiresInMillis = urlExpiresInMillis
        )
    }

    /**
     * Rejects a null value instead of writing JSON null; callers that need null output must wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: AttachmentMapData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are always written in this order, whatever order they were read in.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)

        writer.name("parentId")
        longAdapter.toJson(writer, value_.parentId)

        writer.name("attachmentType")
        stringAdapter.toJson(writer, value_.attachmentType)

        writer.name("attachmentSubType")
        nullableStringAdapter.toJson(writer, value_.attachmentSubType)

        writer.name("mimeType")
        nullableStringAdapter.toJson(writer, value_.mimeType)

        writer.name("parentType")
        stringAdapter.toJson(writer, value_.parentType)

        writer.name("createdAt")
        longAdapter.toJson(writer, value_.createdAt)

        writer.name("createdBy")
        nullableAttachmentCreatorAdapter.toJson(writer, value_.createdBy)

        writer.name("name")
        stringAdapter.toJson(writer, value_.name)

        writer.name("sizeInKb")
        nullableLongAdapter.toJson(writer, value_.sizeInKb)

        writer.name("url")
        stringAdapter.toJson(writer, value_.url)

        writer.name("urlExpiresInMillis")
        nullableLongAdapter.toJson(writer, value_.urlExpiresInMillis)

        writer.endObject()
    }
}
