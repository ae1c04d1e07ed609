/*
 * Converts between JSON objects and DurationObjectValue instances for Moshi. fromJson matches each
 * key against a fixed option list, decodes six nullable long counts and two booleans, and skips
 * unknown keys. It then builds the object through the public constructor when both booleans were
 * read. When either boolean is absent, it uses a reflected defaults constructor, which it caches
 * in constructorRef. toJson writes all eight properties in a fixed order, and the cached
 * constructor is the only state kept between calls.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * This class can be used with Moshi to read and write JSON files into a DurationObjectValue DTO.
 */
class DurationObjectValueJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DurationObjectValue>() {
    /**
     * Order matters here: selectName returns the index of the matched key, and the branches in
     * fromJson rely on these positions, so weeks is 0 and negative is 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "weeks",
        "days",
        "hours",
        "minutes",
        "seconds",
        "milliseconds",
        "elapsed",
        "negative"
    )

    /**
     * One adapter serves all six counts, and a JSON null simply yields a null count. The "weeks"
     * argument is only the field name Moshi puts into error messages.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "weeks")

    /**
     * This adapter can return null, so every caller rejects a null result itself with
     * unexpectedNull.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "elapsed")

    /**
     * Filled on the first decode that lacks elapsed or negative, then reused. Concurrent first
     * calls may each look the constructor up, which only repeats equivalent work.
     */
    @Volatile
    private var constructorRef: Constructor<DurationObjectValue>? = null

    /**
     * The capacity 41 equals the length of the built text: 21 for the prefix, 19 for the type name
     * and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("DurationObjectValue")
        append(')')
    }

    @Suppress("VariableNaming") // Matching Moshi's generated code convention
    override fun fromJson(reader: JsonReader): DurationObjectValue {
        var weekVal: Long? = null
        var dayVal: Long? = null
        var hourVal: Long? = null
        var minuteVal: Long? = null
        var secondVal: Long? = null
        var millisecondVal: Long? = null
        // These false starting values are placeholders; whether the key appeared is what counts,
        // and the mask records that.
        var elapsedVal: Boolean? = false
        var negativeVal: Boolean? = false
        // Every bit starts set. Reading elapsed clears bit 6 and reading negative clears bit 7,
        // marking those parameters as supplied.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> weekVal = nullableLongAdapter.fromJson(reader)
                1 -> dayVal = nullableLongAdapter.fromJson(reader)
                2 -> hourVal = nullableLongAdapter.fromJson(reader)
                3 -> minuteVal = nullableLongAdapter.fromJson(reader)
                4 -> secondVal = nullableLongAdapter.fromJson(reader)
                5 -> millisecondVal = nullableLongAdapter.fromJson(reader)
                6 -> {
                    // An explicit JSON null for elapsed throws; it does not fall back to a
                    // default.
                    elapsedVal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "elapsed",
                        "elapsed",
                        reader
                    )
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    negativeVal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "negative",
                        "negative",
                        reader
                    )
                    mask = mask and 0x80.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff3f is -1 with bits 6 and 7 cleared, so this direct path runs only when both
        // booleans came from the input.
        if (mask == 0xffffff3f.toInt()) {
            return DurationObjectValue(
                weekVal,
                dayVal,
                hourVal,
                minuteVal,
                secondVal,
                millisecondVal,
                elapsedVal!!,
                negativeVal!!
            )
        }
        // With a boolean missing, the Kotlin-generated constructor that takes an extra int mask
        // and a marker lets the class apply its own default. For example, if only elapsed
        // appeared, mask is 0xffffffbf, bit 7 is still set, and negative takes its default. The
        // parameter list must mirror the primary constructor exactly, or getDeclaredConstructor
        // throws NoSuchMethodException.
        val localConstructor: Constructor<DurationObjectValue> = this.constructorRef ?: DurationObjectValue::class.java.getDeclaredConstructor(
            Long::class.javaObjectType,
            Long::class.javaObjectType,
            Long::class.javaObjectType,
            Long::class.javaObjectType,
            Long::class.javaObjectType,
            Long::class.javaObjectType,
            Boolean::class.java,
            Boolean::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, which exists only to keep the synthetic
        // signature distinct from the primary constructor.
        return localConstructor.newInstance(
            weekVal,
            dayVal,
            hourVal,
            minuteVal,
            secondVal,
            millisecondVal,
            elapsedVal,
            negativeVal,
            mask,
            /* DefaultConstructorMarker */ null
        )
    }

    @Suppress("VariableNaming") // Matching Moshi's generated code convention
    override fun toJson(writer: JsonWriter, value_: DurationObjectValue?) {
        // A null value is refused; callers that want a JSON null written must wrap the adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including null counts. Whether those nulls reach the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("weeks")
        nullableLongAdapter.toJson(writer, value_.weeks)
        writer.name("days")
        nullableLongAdapter.toJson(writer, value_.days)
        writer.name("hours")
        nullableLongAdapter.toJson(writer, value_.hours)
        writer.name("minutes")
        nullableLongAdapter.toJson(writer, value_.minutes)
        writer.name("seconds")
        nullableLongAdapter.toJson(writer, value_.seconds)
        writer.name("milliseconds")
        nullableLongAdapter.toJson(writer, value_.milliseconds)
        writer.name("elapsed")
        booleanAdapter.toJson(writer, value_.elapsed)
        writer.name("negative")
        booleanAdapter.toJson(writer, value_.negative)
        writer.endObject()
    }
}
