/*
 * Converts a JSON object to and from HomeData.Report with Moshi, using six fixed key names.
 * fromJson matches each key against options, decodes its value through one of four delegate
 * adapters taken from the Moshi instance, and records which keys appeared in the bit mask mask0.
 * If every key appeared it calls the plain constructor. Otherwise it calls the default-argument
 * constructor by reflection and caches it in constructorRef. toJson writes all six keys back in
 * the same order through the same delegates.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeData_ReportJsonAdapter(moshi: Moshi) : JsonAdapter<HomeData.Report>() {
    /**
     * selectName returns the position of a key in this list, or -1 for an unknown key, so
     * fromJson's cases 0 to 5 and mask bits 0 to 5 must follow this order.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("accessLevel",
            "favorite",
            "id",
            "name",
            "permalink",
            "readOnly")
    @JvmField
    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "accessLevel")
    @JvmField
    val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "favorite")
    @JvmField
    val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "id")
    @JvmField
    val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "readOnly")

    /**
     * Filled on the first fromJson call that finds a key missing. It is volatile so later calls on
     * any thread see the stored constructor, and a race between threads only repeats the lookup.
     */
    @Volatile
    @JvmField
    var constructorRef: Constructor<HomeData.Report>? = null

    /**
     * The capacity of 37 is the exact length: 21 characters for the prefix, 15 for the type name
     * and 1 for the parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(37).append("GeneratedJsonAdapter(").append("HomeData.Report").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): HomeData.Report? {
        reader.beginObject()
        var accessLevel: String? = null
        var favorite: Boolean? = null
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        // All bits start set and each key found clears its own bit, so a set bit among the low six
        // marks a property that was absent from the JSON.
        var mask0 = -1
        // This is a non-null placeholder for the primitive constructor parameter, which is used
        // only when readOnly is absent and its default wins.
        var readOnly: Boolean? = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and the value are consumed, so the next loop pass starts at
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    accessLevel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    favorite = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    permalink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    readOnly = booleanAdapter.fromJson(reader)
                    // A null result stops parsing with an error that names readOnly and the
                    // reader's path, so readOnly is non-null whenever bit 5 is clear.
                    if (readOnly == null) {
                        throw Util.unexpectedNull("readOnly", "readOnly", reader)
                    }
                    mask0 = mask0 and 32.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // -64 is -1 with bits 0 to 5 cleared, meaning all six keys were seen. If only id and name
        // are present, the mask is -13, so the branch below runs with bits 0, 1, 4 and 5 still
        // set.
        if (mask0 == -64) {
            return HomeData.Report(accessLevel, favorite, id, name, permalink, readOnly!!)
        } else {
            // Some properties were absent: the synthetic constructor applies their defaults
            var localConstructor: Constructor<HomeData.Report>? = constructorRef;
            if (localConstructor == null) {
                localConstructor = HomeData.Report::class.java.getDeclaredConstructor(String::class.java,
                        Boolean::class.javaObjectType,
                        Long::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // Kotlin's default-argument constructor takes the mask after the six values and uses
            // the declared default for each set bit; the trailing null fills the marker parameter.
            return localConstructor.newInstance(accessLevel, favorite, id, name, permalink, readOnly, mask0, null);
        }
    }

    override fun toJson(writer: JsonWriter, value_: HomeData.Report?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every key is written, including keys whose value is null. Whether such a pair appears in
        // the output depends on the writer's null-serialization setting.
        writer.beginObject()
        writer.name("accessLevel")
        nullableStringAdapter.toJson(writer, value_.accessLevel)
        writer.name("favorite")
        nullableBooleanAdapter.toJson(writer, value_.favorite)
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("permalink")
        nullableStringAdapter.toJson(writer, value_.permalink)
        writer.name("readOnly")
        booleanAdapter.toJson(writer, value_.readOnly)
        writer.endObject()
    }
}
