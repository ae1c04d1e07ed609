/*
 * Converts a JSON object to and from HomeData.Template through Moshi, using four keys:
 * accessLevel, favorite, id and name. fromJson reads the keys in any order and decodes each one
 * with a Moshi-supplied delegate adapter. It marks each key found by clearing a bit in mask0, and
 * picks the direct constructor when all four were seen. Otherwise it calls the cached
 * default-argument constructor. toJson writes the four keys in the order of options.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeData_TemplateJsonAdapter(moshi: Moshi) : JsonAdapter<HomeData.Template>() {
    /**
     * selectName maps a key to its index here, or to -1, and that index picks both the case and
     * the mask bit in fromJson.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("accessLevel",
            "favorite",
            "id",
            "name")
    @JvmField
    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "accessLevel")
    @JvmField
    val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "favorite")
    @JvmField
    val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "id")

    /**
     * This holds the default-argument constructor once it has been found. Because it is volatile,
     * the lookup is not repeated after another thread has stored it.
     */
    @Volatile
    @JvmField
    var constructorRef: Constructor<HomeData.Template>? = null

    /**
     * 39 = 21 characters of prefix + 17 for "HomeData.Template" + 1 for the parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(39).append("GeneratedJsonAdapter(").append("HomeData.Template")
                .append(')').toString()
    }

    override fun fromJson(reader: JsonReader): HomeData.Template? {
        reader.beginObject()
        var accessLevel: String? = null
        var favorite: Boolean? = null
        var id: Long? = null
        var name: String? = null
        // The mask starts with all bits set, and bits 0 to 3 are cleared as the matching keys are
        // read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside options are discarded together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    accessLevel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // A repeated key keeps only its last value, and its bit is cleared again with
                    // no effect.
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
                else -> {
                }
            }
        }
        reader.endObject()
        // -16 is -1 with bits 0 to 3 cleared, so all four keys arrived. An object holding only
        // name gives -9, and the three other properties take their defaults.
        if (mask0 == -16) {
            return HomeData.Template(accessLevel, favorite, id, name)
        } else {
            // Some properties were absent: the synthetic constructor applies their defaults
            var localConstructor: Constructor<HomeData.Template>? = constructorRef;
            if (localConstructor == null) {
                // The lookup matches the four property types, followed by the int mask and the
                // marker type of the generated constructor.
                localConstructor = HomeData.Template::class.java.getDeclaredConstructor(String::class.java,
                        Boolean::class.javaObjectType,
                        Long::class.javaObjectType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // Each set mask bit makes the constructor ignore the passed null and use that
            // property's default. The last null fills the marker.
            return localConstructor.newInstance(accessLevel, favorite, id, name, mask0, null);
        }
    }

    override fun toJson(writer: JsonWriter, value_: HomeData.Template?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All four keys are written even when their values are null, which leaves the nullable
        // delegates and the writer to handle the nulls.
        writer.beginObject()
        writer.name("accessLevel")
        nullableStringAdapter.toJson(writer, value_.accessLevel)
        writer.name("favorite")
        nullableBooleanAdapter.toJson(writer, value_.favorite)
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
