/*
 * Reads and writes a column's id together with its list of card lanes, passing the list to Moshi's
 * adapter for lists of card lanes. The id has no default, so a missing id throws in either branch.
 * A missing cardLanes list falls back to empty through the reflectively called defaults
 * constructor, which is cached after first use.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CardLaneData_ColumnCardLaneInfosJsonAdapter(moshi: Moshi) :
    JsonAdapter<CardLaneData.ColumnCardLaneInfos>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "cardLanes")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val listOfCardLaneInfoAdapter: JsonAdapter<List<CardLaneData.CardLaneInfo>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        CardLaneData.CardLaneInfo::class.java), emptySet(), "cardLanes")

    /**
     * Cached after the first read that lacks cardLanes; a race between threads only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CardLaneData.ColumnCardLaneInfos>? = null

    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("CardLaneData.ColumnCardLaneInfos").append(')') }

    override fun fromJson(reader: JsonReader): CardLaneData.ColumnCardLaneInfos {
        var id: Long? = null
        var cardLanes: List<CardLaneData.CardLaneInfo>? = null
        // Bit 1 tracks cardLanes; bit 0 stands for id but is never cleared, because id has no
        // default to fall back on.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // Reading id leaves mask0 untouched, and a JSON null here throws.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> {
                    cardLanes = listOfCardLaneInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardLanes",
                        "cardLanes", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffffd means only bit 1 was cleared, that is cardLanes was present.
        return if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            CardLaneData.ColumnCardLaneInfos(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                cardLanes = cardLanes as List<CardLaneData.CardLaneInfo>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CardLaneData.ColumnCardLaneInfos> =
                this.constructorRef ?: CardLaneData.ColumnCardLaneInfos::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // With cardLanes absent, mask0 stays -1, so the list takes its empty default; the set
            // bit 0 is not consulted, since id has no default.
            localConstructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader), cardLanes, mask0, null)
        }
    }

    /**
     * Both keys are always written, with the list handed to the card-lane list adapter, which
     * writes each lane's four keys.
     */
    override fun toJson(writer: JsonWriter, value_: CardLaneData.ColumnCardLaneInfos?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("cardLanes")
        listOfCardLaneInfoAdapter.toJson(writer, value_.cardLanes)
        writer.endObject()
    }
}
