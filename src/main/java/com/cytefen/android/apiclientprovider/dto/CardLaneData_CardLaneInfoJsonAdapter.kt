/*
 * Reads and writes one card lane as a JSON object with the keys name, collapsed,
 * correspondingColumnOptions and correspondingContactColumnOptions, handing each value to a Moshi
 * adapter for its type. While reading, a bit mask records which keys appeared. When all four
 * appeared, the normal constructor runs. Otherwise a reflective call to Kotlin's defaults
 * constructor lets the missing fields take their declared defaults. That constructor is looked up
 * once and kept in a shared field, and writing always emits all four keys in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CardLaneData_CardLaneInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<CardLaneData.CardLaneInfo>() {
    /**
     * Positions in this list are the indexes selectName returns, so the branches in fromJson must
     * follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "collapsed", "correspondingColumnOptions",
    "correspondingContactColumnOptions")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "collapsed")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "correspondingColumnOptions")

    private val listOfContactOptionAdapter: JsonAdapter<List<CardLaneData.ContactOption>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        CardLaneData.ContactOption::class.java), emptySet(), "correspondingContactColumnOptions")

    @Volatile
    private var constructorRef: Constructor<CardLaneData.CardLaneInfo>? = null

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("CardLaneData.CardLaneInfo").append(')') }

    override fun fromJson(reader: JsonReader): CardLaneData.CardLaneInfo {
        var name: String? = null
        var collapsed: Boolean? = false
        var correspondingColumnOptions: List<String>? = null
        var correspondingContactColumnOptions: List<CardLaneData.ContactOption>? = null
        // Starts with every bit set, and each key read clears its bit (name bit 0, collapsed bit
        // 1, the two lists bits 2 and 3), so a bit still set marks a missing key.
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
                    // A JSON null for a present key throws rather than falling back to the
                    // default; a repeated key simply overwrites the earlier value.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    collapsed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("collapsed",
                        "collapsed", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    correspondingColumnOptions =
                        listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correspondingColumnOptions",
                        "correspondingColumnOptions", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    correspondingContactColumnOptions =
                        listOfContactOptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correspondingContactColumnOptions",
                        "correspondingContactColumnOptions", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means the low four bits are all clear, that is every key was present, so the
        // casts below cannot meet null.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CardLaneData.CardLaneInfo(
                name = name as String,
                collapsed = collapsed as Boolean,
                correspondingColumnOptions = correspondingColumnOptions as List<String>,
                correspondingContactColumnOptions =
                        correspondingContactColumnOptions as List<CardLaneData.ContactOption>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CardLaneData.CardLaneInfo> =
                this.constructorRef ?: CardLaneData.CardLaneInfo::class.java.getDeclaredConstructor(String::class.java,
                Boolean::class.javaPrimitiveType, List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For input holding only name, mask0 is 0xfffffffe: bits 1 to 3 stay set, so collapsed
            // becomes false and both lists take their empty defaults; the trailing null fills the
            // marker parameter.
            return localConstructor.newInstance(name, collapsed, correspondingColumnOptions, correspondingContactColumnOptions, mask0, null)
        }
    }

    /**
     * Every property is non-null, so each value passes straight to its adapter; only a null value
     * itself is rejected.
     */
    override fun toJson(writer: JsonWriter, value_: CardLaneData.CardLaneInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("collapsed")
        booleanAdapter.toJson(writer, value_.collapsed)
        writer.name("correspondingColumnOptions")
        listOfStringAdapter.toJson(writer, value_.correspondingColumnOptions)
        writer.name("correspondingContactColumnOptions")
        listOfContactOptionAdapter.toJson(writer, value_.correspondingContactColumnOptions)
        writer.endObject()
    }
}
