/*
 * Converts Axis to and from a JSON object. fromJson collects each known key into a local and
 * records in mask0 whether scaleType was seen. If it was, it calls the primary constructor. If
 * not, it calls Kotlin's default-argument constructor through reflection so that scaleType becomes
 * NONE. That reflective constructor is looked up once and cached in constructorRef. toJson writes
 * all nine properties in declaration order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AxisJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Axis>() {
    /**
     * Position in this list is the index that selectName returns. Index 8, scaleType, is also the
     * bit that fromJson clears in mask0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("axisLabelFontColor",
            "axisLabelFormat", "axisTitleFontColor", "axisTitleFormat", "title", "titleInfo",
            "includeZero", "location", "scaleType")

    /**
     * This one adapter serves all five String? properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "axisLabelFontColor")

    private val nullableTitleInfoAdapter: JsonAdapter<TitleInfo?> =
            moshi.adapter(TitleInfo::class.java, emptySet(), "titleInfo")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "includeZero")

    private val nullableLocationAdapter: JsonAdapter<Location?> =
            moshi.adapter(Location::class.java, emptySet(), "location")

    /**
     * This adapter's type is not nullable, so fromJson rejects a JSON null for scaleType instead
     * of storing it.
     */
    private val scaleTypeAdapter: JsonAdapter<Axis.ScaleType> =
            moshi.adapter(Axis.ScaleType::class.java, emptySet(), "scaleType")

    /**
     * Volatile makes a constructor found by one thread visible to the others; a race only repeats
     * the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Axis>? = null

    override fun toString(): String = buildString(26) {
            append("GeneratedJsonAdapter(").append("Axis").append(')') }

    override fun fromJson(reader: JsonReader): Axis {
        var axisLabelFontColor: String? = null
        var axisLabelFormat: String? = null
        var axisTitleFontColor: String? = null
        var axisTitleFormat: String? = null
        var title: String? = null
        var titleInfo: TitleInfo? = null
        var includeZero: Boolean? = null
        var location: Location? = null
        var scaleType: Axis.ScaleType? = null
        // All bits start set, meaning "use the default". Each bit stands for the constructor
        // parameter at the same position.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> axisLabelFontColor = nullableStringAdapter.fromJson(reader)
                1 -> axisLabelFormat = nullableStringAdapter.fromJson(reader)
                2 -> axisTitleFontColor = nullableStringAdapter.fromJson(reader)
                3 -> axisTitleFormat = nullableStringAdapter.fromJson(reader)
                4 -> title = nullableStringAdapter.fromJson(reader)
                5 -> titleInfo = nullableTitleInfoAdapter.fromJson(reader)
                6 -> includeZero = nullableBooleanAdapter.fromJson(reader)
                7 -> location = nullableLocationAdapter.fromJson(reader)
                8 -> {
                    // An explicit JSON null throws here, while an absent key keeps the default
                    // path open. If the key is repeated, the last value wins.
                    scaleType = scaleTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scaleType",
                            "scaleType", reader)
                    // -257 is -1 with bit 8 (value 256) cleared, which marks scaleType as
                    // supplied.
                    mask0 = mask0 and -257
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only scaleType has a default, so only its bit decides the path. For example,
        // {"scaleType":"LINEAR"} gives -257 here, while {"title":"x"} leaves mask0 at -1 and goes
        // on to the reflective call.
        if (mask0 == -257) {
            // scaleType was present, so no default is needed and the primary constructor can be used.
            return Axis(
                    axisLabelFontColor = axisLabelFontColor,
                    axisLabelFormat = axisLabelFormat,
                    axisTitleFontColor = axisTitleFontColor,
                    axisTitleFormat = axisTitleFormat,
                    title = title,
                    titleInfo = titleInfo,
                    includeZero = includeZero,
                    location = location,
                    scaleType = scaleType!!
            )
        }

        var constructor = constructorRef
        if (constructor == null) {
            // The parameters are the nine properties in order, followed by the Int mask and the
            // marker type that Kotlin appends to a constructor with default arguments.
            constructor = Axis::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    TitleInfo::class.java, Boolean::class.javaObjectType, Location::class.java,
                    Axis.ScaleType::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor
        }
        // With bit 8 set, the constructor ignores the null scaleType passed in and uses
        // ScaleType.NONE. The trailing null fills the marker parameter.
        return constructor.newInstance(
            axisLabelFontColor, // axisLabelFontColor
            axisLabelFormat, // axisLabelFormat
            axisTitleFontColor, // axisTitleFontColor
            axisTitleFormat, // axisTitleFormat
            title, // title
            titleInfo, // titleInfo
            includeZero, // includeZero
            location, // location
            scaleType, // scaleType
            mask0, // mask0
            null
        )
    }

    /**
     * Every property is written, including null ones. Whether those nulls reach the output depends
     * on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: Axis?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("axisLabelFontColor")
        nullableStringAdapter.toJson(writer, value.axisLabelFontColor)
        writer.name("axisLabelFormat")
        nullableStringAdapter.toJson(writer, value.axisLabelFormat)
        writer.name("axisTitleFontColor")
        nullableStringAdapter.toJson(writer, value.axisTitleFontColor)
        writer.name("axisTitleFormat")
        nullableStringAdapter.toJson(writer, value.axisTitleFormat)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("titleInfo")
        nullableTitleInfoAdapter.toJson(writer, value.titleInfo)
        writer.name("includeZero")
        nullableBooleanAdapter.toJson(writer, value.includeZero)
        writer.name("location")
        nullableLocationAdapter.toJson(writer, value.location)
        writer.name("scaleType")
        // scaleType is never null, so even a defaulted NONE is written out. On the next read it
        // takes the primary-constructor path.
        scaleTypeAdapter.toJson(writer, value.scaleType)
        writer.endObject()
    }
}
