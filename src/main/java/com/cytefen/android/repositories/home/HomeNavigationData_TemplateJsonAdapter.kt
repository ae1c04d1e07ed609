/*
 * Serializes HomeNavigationData.Template as a JSON object with accessLevel, id and name, all
 * nullable. fromJson notes each key read in a bit mask. It builds with the primary constructor
 * when all three keys were present, and otherwise through a defaults constructor found by
 * reflection and cached in constructorRef. toJson writes the three keys in order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [HomeNavigationData.Template].
 */
class HomeNavigationData_TemplateJsonAdapter(moshi: Moshi) : JsonAdapter<HomeNavigationData.Template>() {
    /**
     * Positions 0 to 2 in this list are the branch numbers used by fromJson, and unlisted keys get
     * -1.
     */
    val options: JsonReader.Options = JsonReader.Options.of("accessLevel", "id", "name")

    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(),
        "accessLevel")

    val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet<Annotation>(),
        "id")

    @Volatile
    var constructorRef: Constructor<HomeNavigationData.Template>? = null

    /**
     * 49 is the exact length: 21 prefix characters, 27 for HomeNavigationData.Template and one
     * parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("HomeNavigationData.Template").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeNavigationData.Template {
        var accessLevel: String? = null
        var id: Long? = null
        var name: String? = null
        // Bits 0 to 2 stand for accessLevel, id and name. A bit still set when reading ends tells
        // the constructor to use that property's default, while a key given as null clears its bit
        // and stores null.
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
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All three properties were present, so the primary constructor can be used directly.
        return if (mask0 == 0xfffffff8.toInt()) {
            // 0xfffffff8 is -1 with the low three bits cleared, reached only when all three keys
            // were read.
            HomeNavigationData.Template(
                accessLevel = accessLevel,
                id = id,
                name = name
            )
        } else {
            // Parameters are the three property types, the int mask and the marker, which
            // newInstance receives as null.
            val localConstructor = this.constructorRef
                ?: HomeNavigationData.Template::class.java.getDeclaredConstructor(
                    String::class.java,
                    java.lang.Long::class.java,
                    String::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: an object holding only id 5 leaves mask 0xfffffffd, so accessLevel and name
            // take their declared defaults while id is 5.
            localConstructor.newInstance(
                accessLevel,
                id,
                name,
                mask0,
                null
            )
        }
    }

    /**
     * Throws for a null value; null properties are emitted or dropped according to the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: HomeNavigationData.Template?) {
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
        writer.endObject()
    }
}
