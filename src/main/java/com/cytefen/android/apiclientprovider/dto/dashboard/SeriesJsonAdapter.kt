/*
 * Converts Series objects to and from JSON objects with Moshi, handing each property to a per-type
 * adapter built once from the Moshi instance given to the constructor. fromJson reads keys in any
 * order against a fixed name table and keeps values in locals. It builds the Series only after the
 * object is closed, which is when required properties can be checked. toJson writes every property
 * back in table order, and properties of the same type share one adapter.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SeriesJsonAdapter(moshi: Moshi) : JsonAdapter<Series>() {
    /**
     * selectName returns a name's position in this list, and fromJson's branches are numbered to
     * match, so "tooltips" at position 9 is handled by branch 9; inserting a name shifts every
     * later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("axisLocationX", "axisLocationY", "color",
            "lineType", "seriesData", "seriesType", "seriesTitleFormat", "title", "titleInfo", "tooltips",
            "xColumnInfo", "yColumnInfo", "isFilled", "holeSize", "isStacked", "isHalf", "dataLabels", "xFormat",
            "yFormat")

    /**
     * Serves both axisLocationX and axisLocationY; the trailing name labels only the first field
     * that uses it.
     */
    private val nullableLocationAdapter: JsonAdapter<Location?> = moshi.adapter(Location::class.java,
            emptySet(), "axisLocationX")

    /**
     * javaObjectType requests the boxed Integer adapter, so a JSON null gives a null color rather
     * than failing as a primitive int would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "color")

    private val nullableLineTypeAdapter: JsonAdapter<Series.LineType?> =
            moshi.adapter(Series.LineType::class.java, emptySet(), "lineType")

    /**
     * Built from a parameterized List<SeriesData> type so each element goes through the SeriesData
     * adapter; non-nullable because seriesData is required.
     */
    private val listOfSeriesDataAdapter: JsonAdapter<List<SeriesData>> = moshi.adapter(Types.newParameterizedType(
            List::class.java, SeriesData::class.java), emptySet(), "seriesData")

    private val seriesTypeAdapter: JsonAdapter<Series.SeriesType> = moshi.adapter(Series.SeriesType::class.java,
            emptySet(), "seriesType")

    /**
     * Shared by seriesTitleFormat, xFormat and yFormat.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "seriesTitleFormat")

    private val nullableObjectValueAdapter: JsonAdapter<ObjectValue?> = moshi.adapter(ObjectValue::class.java,
            emptySet(), "title")

    private val nullableTitleInfoAdapter: JsonAdapter<TitleInfo?> = moshi.adapter(TitleInfo::class.java, emptySet(),
            "titleInfo")

    private val tooltipsAdapter: JsonAdapter<Tooltips> = moshi.adapter(Tooltips::class.java, emptySet(), "tooltips")

    /**
     * Shared by xColumnInfo and yColumnInfo.
     */
    private val nullableColumnAdapter: JsonAdapter<Column?> = moshi.adapter(Column::class.java, emptySet(),
            "xColumnInfo")

    /**
     * Boxed Boolean so null is accepted; shared by isFilled, isStacked and isHalf.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isFilled")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
            "holeSize")

    private val nullableDataLabelsAdapter: JsonAdapter<DataLabels?> = moshi.adapter(DataLabels::class.java,
            emptySet(), "dataLabels")

    /**
     * Optional keys absent from the JSON stay null, and a repeated key keeps its last value.
     * seriesData, seriesType and tooltips fail two ways: an explicit JSON null throws
     * unexpectedNull at once, while a missing key throws missingProperty only after the whole
     * object is read.
     */
    override fun fromJson(reader: JsonReader): Series {
        reader.beginObject()
        var axisLocationX: Location? = null
        var axisLocationY: Location? = null
        var color: Int? = null
        var lineType: Series.LineType? = null
        var seriesData: List<SeriesData>? = null
        var seriesType: Series.SeriesType? = null
        var seriesTitleFormat: String? = null
        var title: ObjectValue? = null
        var titleInfo: TitleInfo? = null
        var tooltips: Tooltips? = null
        var xColumnInfo: Column? = null
        var yColumnInfo: Column? = null
        var isFilled: Boolean? = null
        var holeSize: Double? = null
        var isStacked: Boolean? = null
        var isHalf: Boolean? = null
        var dataLabels: DataLabels? = null
        var xFormat: String? = null
        var yFormat: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> axisLocationX = nullableLocationAdapter.fromJson(reader)
                1 -> axisLocationY = nullableLocationAdapter.fromJson(reader)
                2 -> color = nullableIntAdapter.fromJson(reader)
                3 -> lineType = nullableLineTypeAdapter.fromJson(reader)
                // Failing here, while the reader still points at the null value, gives the error
                // the path of that value.
                4 -> seriesData = listOfSeriesDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seriesData",
                        "seriesData", reader)
                5 -> seriesType = seriesTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seriesType",
                        "seriesType", reader)
                6 -> seriesTitleFormat = nullableStringAdapter.fromJson(reader)
                7 -> title = nullableObjectValueAdapter.fromJson(reader)
                8 -> titleInfo = nullableTitleInfoAdapter.fromJson(reader)
                9 -> tooltips = tooltipsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tooltips",
                        "tooltips", reader)
                10 -> xColumnInfo = nullableColumnAdapter.fromJson(reader)
                11 -> yColumnInfo = nullableColumnAdapter.fromJson(reader)
                12 -> isFilled = nullableBooleanAdapter.fromJson(reader)
                13 -> holeSize = nullableDoubleAdapter.fromJson(reader)
                14 -> isStacked = nullableBooleanAdapter.fromJson(reader)
                15 -> isHalf = nullableBooleanAdapter.fromJson(reader)
                16 -> dataLabels = nullableDataLabelsAdapter.fromJson(reader)
                17 -> xFormat = nullableStringAdapter.fromJson(reader)
                18 -> yFormat = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader on the next key, so
                    // unknown keys are ignored rather than rejected.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required local still null here was never present in the JSON, so missingProperty is
        // thrown instead of building a partial Series.
        return Series(
                axisLocationX = axisLocationX,
                axisLocationY = axisLocationY,
                color = color,
                lineType = lineType,
                seriesData = seriesData ?: throw Util.missingProperty("seriesData", "seriesData", reader),
                seriesType = seriesType ?: throw Util.missingProperty("seriesType", "seriesType", reader),
                seriesTitleFormat = seriesTitleFormat,
                title = title,
                titleInfo = titleInfo,
                tooltips = tooltips ?: throw Util.missingProperty("tooltips", "tooltips", reader),
                xColumnInfo = xColumnInfo,
                yColumnInfo = yColumnInfo,
                isFilled = isFilled,
                holeSize = holeSize,
                isStacked = isStacked,
                isHalf = isHalf,
                dataLabels = dataLabels,
                xFormat = xFormat,
                yFormat = yFormat
        )
    }

    /**
     * Writes all nineteen keys in name-table order whatever was read; whether null-valued entries
     * appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: Series?) {
        // A null Series is rejected; writing null needs this adapter wrapped with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        writer.beginObject()
        writer.name("axisLocationX")
        nullableLocationAdapter.toJson(writer, value.axisLocationX)
        writer.name("axisLocationY")
        nullableLocationAdapter.toJson(writer, value.axisLocationY)
        writer.name("color")
        nullableIntAdapter.toJson(writer, value.color)
        writer.name("lineType")
        nullableLineTypeAdapter.toJson(writer, value.lineType)
        writer.name("seriesData")
        listOfSeriesDataAdapter.toJson(writer, value.seriesData)
        writer.name("seriesType")
        seriesTypeAdapter.toJson(writer, value.seriesType)
        writer.name("seriesTitleFormat")
        nullableStringAdapter.toJson(writer, value.seriesTitleFormat)
        writer.name("title")
        nullableObjectValueAdapter.toJson(writer, value.title)
        writer.name("titleInfo")
        nullableTitleInfoAdapter.toJson(writer, value.titleInfo)
        writer.name("tooltips")
        tooltipsAdapter.toJson(writer, value.tooltips)
        writer.name("xColumnInfo")
        nullableColumnAdapter.toJson(writer, value.xColumnInfo)
        writer.name("yColumnInfo")
        nullableColumnAdapter.toJson(writer, value.yColumnInfo)
        writer.name("isFilled")
        nullableBooleanAdapter.toJson(writer, value.isFilled)
        writer.name("holeSize")
        nullableDoubleAdapter.toJson(writer, value.holeSize)
        writer.name("isStacked")
        nullableBooleanAdapter.toJson(writer, value.isStacked)
        writer.name("isHalf")
        nullableBooleanAdapter.toJson(writer, value.isHalf)
        writer.name("dataLabels")
        nullableDataLabelsAdapter.toJson(writer, value.dataLabels)
        writer.name("xFormat")
        nullableStringAdapter.toJson(writer, value.xFormat)
        writer.name("yFormat")
        nullableStringAdapter.toJson(writer, value.yFormat)
        writer.endObject()
    }

    /**
     * Capacity 28 is the exact result length: 21 prefix characters, 6 for "Series" and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Series").append(')')
    }
}
