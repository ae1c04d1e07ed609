/*
 * Converts ImageMapData to and from a JSON object. It reads the two keys into local nullable
 * variables and builds the data class only after the object closes. The list of entries goes to
 * the adapter Moshi supplies for List<ImageMapResult>, which looks up its element adapter through
 * the same Moshi instance.
 */
package com.cytefen.android.apiclientprovider.dto.image

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ImageMapDataJsonAdapter(moshi: Moshi) : JsonAdapter<ImageMapData>() {
    /**
     * Each name's index here is what selectName returns, so this order must match the branches 0
     * and 1 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("urlExpiresInMillis",
            "imageUrls")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "urlExpiresInMillis")

    private val listOfImageMapResultAdapter: JsonAdapter<List<ImageMapResult>> = moshi.adapter(Types.newParameterizedType(List::class.java, ImageMapResult::class.java), emptySet(), "imageUrls")

    /**
     * The capacity 34 is the exact length of "GeneratedJsonAdapter(ImageMapData)": 21 characters
     * of prefix, 12 of name and the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ImageMapData").append(')')
    }

    override fun fromJson(reader: JsonReader): ImageMapData {
        var urlExpiresInMillis: Long? = null
        var imageUrls: List<ImageMapResult>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for a key not in options. If a key repeats, the later value
            // overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is rejected here rather than treated as absent, so a
                    // null value and a missing key raise different errors.
                    urlExpiresInMillis = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("urlExpiresInMillis",
                                    "urlExpiresInMillis", reader)
                }
                1 -> {
                    imageUrls = listOfImageMapResultAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("imageUrls", "imageUrls", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both properties are required. An absent key throws here, after the whole object has been
        // consumed.
        return ImageMapData(
                urlExpiresInMillis = urlExpiresInMillis ?:
                        throw Util.missingProperty("urlExpiresInMillis", "urlExpiresInMillis",
                                reader),
                imageUrls = imageUrls ?:
                        throw Util.missingProperty("imageUrls", "imageUrls", reader)
        )
    }

    /**
     * Both fields are always written, in fixed order, so the output satisfies what fromJson
     * requires.
     */
    override fun toJson(writer: JsonWriter, value: ImageMapData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("urlExpiresInMillis")
        longAdapter.toJson(writer, value.urlExpiresInMillis)
        writer.name("imageUrls")
        listOfImageMapResultAdapter.toJson(writer, value.imageUrls)
        writer.endObject()
    }
}
