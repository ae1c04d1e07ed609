/*
 * Reads and writes ImageMapResult as a JSON object with two required string keys, imageId and url,
 * and uses one String adapter for both. fromJson collects the values into locals and builds the
 * object only after the closing brace. toJson writes both keys in fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.image

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImageMapResultJsonAdapter(moshi: Moshi) : JsonAdapter<ImageMapResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("imageId", "url")

    /**
     * One adapter is enough because both fields have the same non-null String type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "imageId")

    /**
     * 36 is the length of "GeneratedJsonAdapter(ImageMapResult)": a 21-character prefix, a
     * 14-character name and the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ImageMapResult").append(')')
    }

    override fun fromJson(reader: JsonReader): ImageMapResult {
        var imageId: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value throws at once. An unknown key falls to -1 and is skipped along
                // with its value, so the reader stays on the next name.
                0 -> imageId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("imageId", "imageId", reader)
                1 -> url = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("url", "url", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty string is accepted; only a missing key throws.
        return ImageMapResult(
                imageId = imageId ?: throw Util.missingProperty("imageId", "imageId", reader),
                url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ImageMapResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("imageId")
        stringAdapter.toJson(writer, value.imageId)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
