/*
 * Converts HomeNavigationData.Sheet to and from a JSON object keyed accessLevel, id, name,
 * permalink and readOnly. fromJson records the keys it sees in a bit mask. It uses the primary
 * constructor when all five appeared, and otherwise a defaults constructor found by reflection and
 * cached in constructorRef. toJson writes all five properties in a fixed order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [HomeNavigationData.Sheet].
 */
class HomeNavigationData_SheetJsonAdapter(moshi: Moshi) : JsonAdapter<HomeNavigationData.Sheet>() {
    /**
     * selectName returns a key's index in this list (accessLevel is 0, readOnly is 4) or -1 for
     * any other key, so the when branches below rely on this order.
     */
    val options: JsonReader.Options = JsonReader.Options.of("accessLevel", "id", "name", "permalink", "readOnly")

    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(),
        "accessLevel")

    val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet<Annotation>(),
        "id")

    val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet<Annotation>(),
        "readOnly")

    /**
     * Volatile so a constructor cached by one thread is seen by others; concurrent first calls may
     * each do the lookup before one stores it.
     */
    @Volatile
    var constructorRef: Constructor<HomeNavigationData.Sheet>? = null

    /**
     * The capacity 46 is the exact length: 21 prefix characters, 24 for the type name and one
     * closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("HomeNavigationData.Sheet").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeNavigationData.Sheet {
        var accessLevel: String? = null
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        var readOnly: Boolean? = false
        // All bits start set and each key read clears its own bit. A key given as JSON null still
        // clears it, so null is passed instead of the default, and a repeated key just overwrites
        // the earlier value.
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
            // Only the low five bits are ever cleared, so the mask equals 0xffffffe0 exactly when
            // every key was read.
            @Suppress("UNCHECKED_CAST")
            HomeNavigationData.Sheet(
                accessLevel = accessLevel,
                id = id,
                name = name,
                permalink = permalink,
                readOnly = readOnly as Boolean
            )
        } else {
            // The defaults constructor takes the five values, then the mask, whose set bits select
            // declared defaults, then a marker passed as null.
            val localConstructor = this.constructorRef
                ?: HomeNavigationData.Sheet::class.java.getDeclaredConstructor(
                    String::class.java,
                    java.lang.Long::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: an object with only id and name leaves mask 0xfffffff9, so accessLevel,
            // permalink and readOnly take their defaults and the false placeholder for readOnly is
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
     * A null value throws; whether null properties then appear in the output depends on the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: HomeNavigationData.Sheet?) {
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
