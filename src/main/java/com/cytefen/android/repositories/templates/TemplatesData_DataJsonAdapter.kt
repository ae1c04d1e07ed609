/*
 * Converts TemplatesData.Data to and from JSON objects with seven optional keys. fromJson reads
 * the keys in any order. It decodes each one with a shared Moshi adapter for its type and clears
 * one mask bit per key read, skipping unknown keys. When all seven were read it calls the primary
 * constructor; otherwise it uses the reflective default-arguments constructor so that missing keys
 * take their defaults. toJson writes all seven keys in a fixed order, nulls included.
 */
package com.cytefen.android.repositories.templates

import com.cytefen.android.repositories.templates.TemplatesData.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplatesData_DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Data>() {
    /**
     * Order matters: each name's index here is both its branch number in fromJson and the mask bit
     * it clears.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("blank", "categories", "description", "id", "image", "locale", "name")

    /**
     * The boxed Boolean type lets JSON null decode to null instead of failing as a primitive
     * would.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "blank")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "categories")

    /**
     * Shared by description, image, locale and name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "description")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<Data>? = null

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("TemplatesData.Data").append(')') }

    override fun fromJson(reader: JsonReader): Data {
        var blank: Boolean? = null
        var categories: List<String>? = null
        var description: String? = null
        var id: Long? = null
        var image: String? = null
        var locale: String? = null
        var name: String? = null
        // Bits 0 to 6 map to blank through name in options order; a cleared bit means that key was
        // present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch decodes its value and clears its bit; a repeated key overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    blank = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    categories = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    locale = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All fields were present, so the primary constructor can be used directly
        if (mask0 == -128) {
            return Data(
                blank = blank,
                categories = categories,
                description = description,
                id = id,
                image = image,
                locale = locale,
                name = name
            )
        } else {
            // The lookup, done once and cached, matches the seven parameter types plus the int
            // mask and the marker; if Data's parameters change, these types and the branches above
            // must change with them.
            val localConstructor: Constructor<Data> = this.constructorRef ?:
                    Data::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, List::class.java,
                String::class.java, Long::class.javaObjectType, String::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Parameters whose mask bit is still set take their default, which is null for every
            // field, whatever value is passed here.
            return localConstructor.newInstance(
                blank,
                categories,
                description,
                id,
                image,
                locale,
                name,
                mask0,
                null
            )
        }
    }

    /**
     * Throws only when the object itself is null; null fields are passed on to the nullable
     * adapters.
     */
    override fun toJson(writer: JsonWriter, value_: Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("blank")
        nullableBooleanAdapter.toJson(writer, value_.blank)
        writer.name("categories")
        nullableListOfStringAdapter.toJson(writer, value_.categories)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("locale")
        nullableStringAdapter.toJson(writer, value_.locale)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
