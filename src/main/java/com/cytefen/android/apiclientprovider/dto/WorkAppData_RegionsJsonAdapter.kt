/*
 * Converts WorkAppData.Regions to and from a JSON object made of four nested objects: header,
 * actions, content and metadata. Each is handled by the adapter that Moshi supplies for its type.
 * fromJson collects them in any key order, skips unknown keys and builds Regions only when all
 * four were present and non-null. toJson writes them back in that fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WorkAppData_RegionsJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.Regions>() {
    /**
     * Each name's index here is what selectName returns, and it must match branches 0 to 3 in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("header", "actions", "content",
            "metadata")
    private val headerAdapter: JsonAdapter<WorkAppData.Header> = moshi.adapter(WorkAppData.Header::class.java,
            emptySet(), "header")
    private val actionsAdapter: JsonAdapter<WorkAppData.Actions> = moshi.adapter(WorkAppData.Actions::class.java,
            emptySet(), "actions")
    private val contentAdapter: JsonAdapter<WorkAppData.Content> = moshi.adapter(WorkAppData.Content::class.java,
            emptySet(), "content")
    private val metadataAdapter: JsonAdapter<WorkAppData.Metadata> = moshi.adapter(WorkAppData.Metadata::class.java,
            emptySet(), "metadata")

    /**
     * The capacity of 41 is made up of 21 prefix characters, 19 for the type name and one closing
     * parenthesis.
     */
    override fun toString(): String = StringBuilder(41)
            .append("GeneratedJsonAdapter(").append("WorkAppData.Regions").append(')')
            .toString()

    override fun fromJson(reader: JsonReader): WorkAppData.Regions {
        // These locals start null so that the checks after the loop can tell which keys never
        // appeared.
        var header: WorkAppData.Header? = null
        var actions: WorkAppData.Actions? = null
        var content: WorkAppData.Content? = null
        var metadata: WorkAppData.Metadata? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for any of the four regions throws at once through
                // Util.unexpectedNull, before the rest of the object is read.
                0 -> header = headerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("header_",
                        "header", reader)
                1 -> actions = actionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actions",
                        "actions", reader)
                2 -> content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
                        "content", reader)
                3 -> metadata = metadataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metadata",
                        "metadata", reader)
            }
        }
        reader.endObject()
        // Every region is required: for example, an object holding only header, actions and
        // content fails here on metadata through Util.missingProperty.
        return WorkAppData.Regions(
                header = header ?: throw Util.missingProperty("header_", "header", reader),
                actions = actions ?: throw Util.missingProperty("actions", "actions", reader),
                content = content ?: throw Util.missingProperty("content", "content", reader),
                metadata = metadata ?: throw Util.missingProperty("metadata", "metadata", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: WorkAppData.Regions?) {
        // Null input throws, so callers must use nullSafe() to write a null Regions.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("header")
        headerAdapter.toJson(writer, value_.header)
        writer.name("actions")
        actionsAdapter.toJson(writer, value_.actions)
        writer.name("content")
        contentAdapter.toJson(writer, value_.content)
        writer.name("metadata")
        metadataAdapter.toJson(writer, value_.metadata)
        writer.endObject()
    }
}
