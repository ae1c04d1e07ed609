/*
 * Converts ImageWidgetContent to and from JSON with Moshi, using three shared adapters for
 * strings, ints and hyperlinks. fromJson reads keys in any order and rejects explicit nulls for
 * privateId, fileName, format, height and width as it reads them. After the object closes, it
 * rejects any of those five that never appeared. type, backgroundColor and hyperlink may be null
 * or absent, and both cases end up as null. All eight values go straight to the constructor, so no
 * defaults or reflection are involved, and toJson writes the eight properties in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.Hyperlink
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Adapter for ImageWidgetContent objects.
 */
@Suppress("unused")
class ImageWidgetContentJsonAdapter(moshi: Moshi) : JsonAdapter<ImageWidgetContent>() {
    /**
     * Indices follow this list: selectName returns 0 for type up to 7 for hyperlink, matching the
     * when branches in fromJson.
     */
    private val options = JsonReader.Options.of(
            "type",
            "backgroundColor",
            "privateId",
            "fileName",
            "format",
            "height",
            "width",
            "hyperlink"
    )
    /**
     * Serves both type and backgroundColor; a JSON null becomes a null property.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "type")
    /**
     * Serves privateId, fileName and format; any null it returns is rejected in fromJson.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "privateId")
    /**
     * Reads height and width; Int::class.java is the primitive int type.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "height")
    private val nullableHyperlinkAdapter = moshi.adapter<Hyperlink?>(Hyperlink::class.java, emptySet(), "hyperlink")

    override fun fromJson(reader: JsonReader): ImageWidgetContent {
        // Every local starts null, so after the loop a null means the key was absent or, for the
        // nullable fields, explicitly null.
        var type: String? = null
        var backgroundColor: String? = null
        var privateId: String? = null
        var fileName: String? = null
        var format: String? = null
        var height: Int? = null
        var width: Int? = null
        var hyperlink: Hyperlink? = null
        reader.beginObject()
        // A repeated key keeps its last value; unknown keys and their values are skipped.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 /* type */ -> type = nullableStringAdapter.fromJson(reader)
                1 /* backgroundColor */ -> backgroundColor = nullableStringAdapter.fromJson(reader)
                2 /* privateId */ -> {
                    privateId = stringAdapter.fromJson(reader)
                    if (privateId == null) {
                        throw Util.unexpectedNull("privateId", "privateId", reader)
                    }
                }
                3 /* fileName */ -> {
                    fileName = stringAdapter.fromJson(reader)
                    if (fileName == null) {
                        throw Util.unexpectedNull("fileName", "fileName", reader)
                    }
                }
                4 /* format */ -> {
                    format = stringAdapter.fromJson(reader)
                    if (format == null) {
                        throw Util.unexpectedNull("format", "format", reader)
                    }
                }
                5 /* height */ -> {
                    height = intAdapter.fromJson(reader)
                    if (height == null) {
                        throw Util.unexpectedNull("height", "height", reader)
                    }
                }
                6 /* width */ -> {
                    width = intAdapter.fromJson(reader)
                    if (width == null) {
                        throw Util.unexpectedNull("width", "width", reader)
                    }
                }
                7 /* hyperlink */ -> hyperlink = nullableHyperlinkAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in parameter order, so the first missing required key is the one reported;
        // for example, {"privateId":"a","fileName":"b"} fails on format.
        if (privateId == null) {
            throw Util.missingProperty("privateId", "privateId", reader)
        }
        if (fileName == null) {
            throw Util.missingProperty("fileName", "fileName", reader)
        }
        if (format == null) {
            throw Util.missingProperty("format", "format", reader)
        }
        if (height == null) {
            throw Util.missingProperty("height", "height", reader)
        }
        if (width == null) {
            throw Util.missingProperty("width", "width", reader)
        }
        // All five required values are non-null at this point, so the primary constructor is
        // called directly.
        return ImageWidgetContent(
                type,
                backgroundColor,
                privateId,
                fileName,
                format,
                height,
                width,
                hyperlink
        )
    }

    /**
     * Throws on a null value; wrapping the adapter with nullSafe() is needed to write null.
     */
    override fun toJson(writer: JsonWriter, value: ImageWidgetContent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Writes all eight names; nulls go to the writer as JSON nulls and are kept or dropped
        // according to its serializeNulls setting.
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("backgroundColor")
        nullableStringAdapter.toJson(writer, value.backgroundColor)
        writer.name("privateId")
        stringAdapter.toJson(writer, value.privateId)
        writer.name("fileName")
        stringAdapter.toJson(writer, value.fileName)
        writer.name("format")
        stringAdapter.toJson(writer, value.format)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("hyperlink")
        nullableHyperlinkAdapter.toJson(writer, value.hyperlink)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(ImageWidgetContent)"
}
