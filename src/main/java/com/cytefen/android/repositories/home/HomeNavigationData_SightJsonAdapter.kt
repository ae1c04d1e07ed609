/*
 * Maps HomeNavigationData.Sight to and from JSON objects with the keys accessLevel, id, name,
 * permalink and readOnly. Reading collects values into locals while clearing one mask bit per key
 * seen. A complete object goes straight to the primary constructor, and a partial one goes through
 * a reflective defaults constructor held in constructorRef. Writing emits the same five keys in
 * order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [HomeNavigationData.Sight].
 */
class HomeNavigationData_SightJsonAdapter(moshi: Moshi) : JsonAdapter<HomeNavigationData.Sight>() {
    /**
     * Order matters: the index selectName returns from this list picks the when branch, and -1
     * means an unlisted key, which is skipped together with its value.
     */
    val options: JsonReader.Options = JsonReader.Options.of("accessLevel", "id", "name", "permalink", "readOnly")

    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(),
        "accessLevel")

    val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet<Annotation>(),
        "id")

    val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet<Annotation>(),
        "readOnly")

    @Volatile
    var constructorRef: Constructor<HomeNavigationData.Sight>? = null

    /**
     * 46 fits the result exactly: 21 for the prefix, 24 for HomeNavigationData.Sight and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("HomeNavigationData.Sight").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeNavigationData.Sight {
        var accessLevel: String? = null
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        var readOnly: Boolean? = false
        // -1 marks every parameter as defaulted, and reading the key at index n clears bit n, so
        // after all five keys the low five bits are zero. Repeating a key overwrites the value
        // without changing the mask further.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    accessLevel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0001.inv()
                }
                1 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0002.inv()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0004.inv()
                }
                3 -> {
                    permalink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0000_0008.inv()
                }
                4 -> {
                    // JSON null for readOnly is rejected with unexpectedNull rather than replaced
                    // by a default.
                    readOnly = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readOnly", "readOnly",
                        reader)
                    mask0 = mask0 and 0x0000_0010.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All five properties were present, so the primary constructor can be used directly.
        return if (mask0 == 0xffffffe0.toInt()) {
            // The mask equals 0xffffffe0 only when all five keys were read, so no property needs
            // its default.
            @Suppress("UNCHECKED_CAST")
            HomeNavigationData.Sight(
                accessLevel = accessLevel,
                id = id,
                name = name,
                permalink = permalink,
                readOnly = readOnly as Boolean
            )
        } else {
            // Looked up once and cached; the parameter list is the five property types, the int
            // mask and the default constructor marker.
            val localConstructor = this.constructorRef
                ?: HomeNavigationData.Sight::class.java.getDeclaredConstructor(
                    String::class.java,
                    java.lang.Long::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: an object with only accessLevel and permalink leaves mask 0xfffffff6, so
            // id, name and readOnly take their declared defaults and the false placeholder is
            // ignored.
            localConstructor.newInstance(
                accessLevel,
                id,
                name,
                permalink,
                readOnly,
                mask0,
                null
            )
        }
    }

    /**
     * Throws on a null value, so callers must wrap this adapter with nullSafe() to write null.
     */
    override fun toJson(writer: JsonWriter, value: HomeNavigationData.Sight?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accessLevel")
        nullableStringAdapter.toJson(writer, value.accessLevel)
        writer.name("id")
        nullableLongAdapter.toJson(writer, value.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("permalink")
        nullableStringAdapter.toJson(writer, value.permalink)
        writer.name("readOnly")
        booleanAdapter.toJson(writer, value.readOnly)
        writer.endObject()
    }
}
