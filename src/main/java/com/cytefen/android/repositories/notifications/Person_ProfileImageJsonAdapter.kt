/*
 * Converts between a JSON object and Person.ProfileImage with Moshi; every property is optional
 * and nullable, so no key is required and no null is rejected. fromJson records in mask0 which of
 * height, imageId and width appeared. If all three did, it uses the plain constructor; otherwise
 * it uses a reflected mask-taking constructor so absent ones take their declared defaults. Height
 * and width share one boxed Int adapter, and toJson always writes all three keys.
 */
package com.cytefen.android.repositories.notifications

import com.cytefen.android.repositories.notifications.Person.ProfileImage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Person_ProfileImageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProfileImage>() {
    @Volatile
    private var constructorRef: Constructor<ProfileImage>? = null
    private val options: JsonReader.Options = JsonReader.Options.of("height", "imageId", "width")
    /**
     * javaObjectType gives the boxed Integer, so JSON null can be read and written; the same
     * adapter also serves width.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "height")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "imageId")

    /**
     * 41 is 21 for the prefix, 19 for "Person.ProfileImage" and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(41) { append("GeneratedJsonAdapter(").append("Person.ProfileImage").append(')') }

    override fun fromJson(reader: JsonReader): ProfileImage {
        var nullableHeight: Int? = null
        var nullableImageId: String? = null
        var nullableWidth: Int? = null
        // Bits with values 1, 2 and 4 stand for height, imageId and width; a bit still set asks
        // the mask-taking constructor for that parameter's default.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    nullableHeight = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    nullableImageId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    nullableWidth = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with the three low bits cleared is -8, meaning every key was present.
        if (mask0 == -8) {
            return ProfileImage(
                height = nullableHeight,
                imageId = nullableImageId,
                width = nullableWidth
            )
        } else {
            // Looked up once and cached in constructorRef; the types must be exactly the three
            // property types, the Int mask and the marker class.
            val localConstructor: Constructor<ProfileImage> = this.constructorRef ?:
            ProfileImage::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java,
                Int::class.javaObjectType, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Example: JSON with only width gives mask0 = -1 and not 4 = -5, so height and imageId
            // take their defaults while width keeps the value read.
            return localConstructor.newInstance(
                nullableHeight,
                nullableImageId,
                nullableWidth,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ProfileImage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("height")
        nullableIntAdapter.toJson(writer, value_.height)
        writer.name("imageId")
        nullableStringAdapter.toJson(writer, value_.imageId)
        writer.name("width")
        nullableIntAdapter.toJson(writer, value_.width)
        writer.endObject()
    }
}
