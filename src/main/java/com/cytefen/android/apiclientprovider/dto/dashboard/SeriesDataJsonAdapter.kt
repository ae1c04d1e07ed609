/*
 * Reads and writes SeriesData JSON through Moshi, handing each field's value to a nested adapter.
 * fromJson records which defaulted fields appeared in a bit mask, then calls either the primary
 * constructor or a cached default-argument constructor. toJson writes all five keys in a fixed
 * order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SeriesDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SeriesData>() {
    /**
     * selectName returns a name's index in this list, so the order of these strings fixes the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("x", "y", "xFormat",
            "yFormat", "color")

    private val nullableObjectValueAdapter: JsonAdapter<ObjectValue?> =
            moshi.adapter(ObjectValue::class.java, emptySet(), "x")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "xFormat")

    /**
     * javaObjectType requests the boxed Integer adapter, so a JSON null can come back as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "color")

    /**
     * Filled lazily on first use; concurrent first calls may each look it up, and the last write
     * wins.
     */
    @Volatile
    private var constructorRef: Constructor<SeriesData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"SeriesData"})"

    override fun fromJson(reader: JsonReader): SeriesData? {
        var x: ObjectValue? = null
        var y: ObjectValue? = null
        var xFormat: String? = null
        var yFormat: String? = null
        var color: Int? = null
        // All bits start set; bits 2, 3 and 4 are cleared when xFormat, yFormat or color is read,
        // even if the value is null. x and y have no default, so they get no bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    x = nullableObjectValueAdapter.fromJson(reader)
                }
                1 -> {
                    y = nullableObjectValueAdapter.fromJson(reader)
                }
                2 -> {
                    xFormat = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    yFormat = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    color = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe3 is -1 with bits 2 to 4 cleared, meaning all three defaulted fields were
        // present; a missing x or y simply stays null.
        if (mask0 == 0xffffffe3.toInt()) {
            return SeriesData(
                    x = x,
                    y = y,
                    xFormat = xFormat,
                    yFormat = yFormat,
                    color = color
            )
        } else {
            // The parameter types are the five fields, an int mask and the marker, which is the
            // shape of Kotlin's default-argument constructor.
            val localConstructor: Constructor<SeriesData> = constructorRef ?:
                    SeriesData::class.java.getDeclaredConstructor(ObjectValue::class.java,
                            ObjectValue::class.java, String::class.java, String::class.java,
                            Int::class.javaObjectType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Set mask bits mark arguments to replace with defaults. For example, JSON holding
            // only x, y and color leaves mask0 at 0xffffffef, so xFormat and yFormat become null.
            return localConstructor.newInstance(
                    x,
                    y,
                    xFormat,
                    yFormat,
                    color,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SeriesData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null; the nested adapters decide how each
        // value is emitted.
        writer.beginObject()
        writer.name("x")
        nullableObjectValueAdapter.toJson(writer, value_.x)
        writer.name("y")
        nullableObjectValueAdapter.toJson(writer, value_.y)
        writer.name("xFormat")
        nullableStringAdapter.toJson(writer, value_.xFormat)
        writer.name("yFormat")
        nullableStringAdapter.toJson(writer, value_.yFormat)
        writer.name("color")
        nullableIntAdapter.toJson(writer, value_.color)
        writer.endObject()
    }
}
