/*
 * Converts ImageMapApiService.Query to and from JSON with Moshi, using a String adapter for
 * imageId and a nullable Int adapter for height and width. Reading matches keys against a fixed
 * option list and builds the object only after the whole JSON object has been read.
 */
package com.cytefen.android.repositories.imagemap

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [ImageMapApiService.Query].
 */
class ImageMapApiService_QueryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImageMapApiService.Query>() {
    /**
     * The order here fixes the indexes 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("imageId", "height", "width")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "imageId")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "height")

    override fun toString(): String {
        return buildString(46) {
            append("GeneratedJsonAdapter(").append("ImageMapApiService.Query").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): ImageMapApiService.Query {
        var imageId: String? = null
        var height: Int? = null
        var width: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for imageId fails here, while a missing imageId key is
                    // caught after the loop.
                    imageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageId",
                        "imageId", reader)
                }
                // Both an absent key and a JSON null leave height or width as null.
                1 -> height = nullableIntAdapter.fromJson(reader)
                2 -> width = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys give -1, and skipping both the name and its value keeps the
                    // reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ImageMapApiService.Query(
                imageId = imageId ?: throw Util.missingProperty("imageId", "imageId", reader),
                height = height,
                width = width
            )
    }

    override fun toJson(writer: JsonWriter, value: ImageMapApiService.Query?) {
        if (value == null) {
            // A null Query is rejected outright rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("imageId")
        stringAdapter.toJson(writer, value.imageId)
        writer.name("height")
        nullableIntAdapter.toJson(writer, value.height)
        writer.name("width")
        nullableIntAdapter.toJson(writer, value.width)
        writer.endObject()
    }
}
