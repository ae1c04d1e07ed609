/*
 * Converts HomeNavigationData.Report to and from JSON. Four fields are nullable and optional,
 * while readOnly must be a non-null boolean when present. fromJson tracks the keys it reads in a
 * bit mask and chooses between the plain constructor and a cached default-argument constructor.
 * toJson writes all five fields in options order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeNavigationData_ReportJsonAdapter(moshi: Moshi) : JsonAdapter<HomeNavigationData.Report>() {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of(
      "accessLevel",
      "id",
      "name",
      "permalink",
      "readOnly")

    @JvmField
    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        setOf(), "accessLevel")
    @JvmField
    val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, setOf(),
        "id")
    /**
     * Non-null Boolean adapter: a JSON null readOnly comes back as null and is rejected in
     * fromJson.
     */
    @JvmField
    val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, setOf(),
        "readOnly")

    @Volatile
    @JvmField
    var constructorRef: Constructor<HomeNavigationData.Report>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HomeNavigationData.Report)"

    override fun fromJson(reader: JsonReader): HomeNavigationData.Report {
        // Starts with a placeholder false because the primitive parameter cannot take null. When
        // the key is absent, bit 4 stays set and the constructor uses the declared default instead
        // of this value.
        var readOnly: Boolean = false
        reader.beginObject()
        var accessLevel: String? = null
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        // Bits 0-4 follow options indices 0-4, from accessLevel to readOnly. A key that is read
        // clears its bit even when its value is JSON null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    accessLevel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    permalink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // An explicit null throws unexpectedNull, but an absent key is not an error.
                    readOnly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readOnly",
                            "readOnly", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only when all five keys were read. Example: {"id":5,"readOnly":true} gives -1 and
        // ~0x2 and ~0x10 = 0xffffffed, so the default path runs with bits 0, 2 and 3 set, and
        // accessLevel, name and permalink take their defaults.
        if (mask0 == 0xffffffe0.toInt()) {
            return HomeNavigationData.Report(
                accessLevel = accessLevel,
                id = id,
                name = name,
                permalink = permalink,
                readOnly = readOnly
            )
        } else {
            // Boolean is looked up as the primitive type to match readOnly's non-null parameter,
            // and id as boxed Long to match its nullable one. The order must follow the
            // constructor, then the int mask and the marker.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<HomeNavigationData.Report>
                = this.constructorRef ?:
                HomeNavigationData.Report::class.java.getDeclaredConstructor(String::class.java,
                    Long::class.javaObjectType, String::class.java, String::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Unread string and id fields go in as null placeholders, which the still-set mask
            // bits replace with defaults, and the trailing null fills the marker slot.
            return localConstructor.newInstance(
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
     * A null root value is refused. readOnly is non-null, so it always gets a boolean written,
     * while the other four fields pass through their nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value_: HomeNavigationData.Report?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accessLevel")
        nullableStringAdapter.toJson(writer, value_.accessLevel)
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
