/*
 * Converts ChartWidgetContent to and from JSON with Moshi, delegating each property to a per-type
 * adapter obtained once from the Moshi instance. fromJson reads the object's keys in any order
 * into local variables and rejects explicit nulls for type, axes and series. It also records in a
 * bit mask whether axes and series were seen. If both were, it calls the primary constructor
 * directly; otherwise it builds the object through the Kotlin default-argument constructor, which
 * is found by reflection once and cached. toJson writes all twelve properties in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.Axis
import com.cytefen.android.apiclientprovider.dto.dashboard.GridLines
import com.cytefen.android.apiclientprovider.dto.dashboard.Hyperlink
import com.cytefen.android.apiclientprovider.dto.dashboard.Legend
import com.cytefen.android.apiclientprovider.dto.dashboard.SelectionRange
import com.cytefen.android.apiclientprovider.dto.dashboard.Series
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Adapter for ChartWidgetContent objects.
 */
@Suppress("unused")
class ChartWidgetContentJsonAdapter(moshi: Moshi) : JsonAdapter<ChartWidgetContent>() {
    /**
     * The position of each name here is the index selectName returns, so the numbered branches in
     * fromJson must follow this order.
     */
    private val options = JsonReader.Options.of(
            "type",
            "backgroundColor",
            "reportId",
            "sheetId",
            "axes",
            "hyperlink",
            "includedColumnIds",
            "legend",
            "verticalGridLines",
            "horizontalGridLines",
            "series",
            "selectionRanges"
    )
    /**
     * Used for type; on a JSON null it yields null, which fromJson turns into an unexpectedNull
     * error.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "type")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "backgroundColor")
    /**
     * Boxed Long so that reportId and sheetId can hold null; both keys share this adapter.
     */
    private val nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "reportId")
    /**
     * axes and series use list adapters whose null results are rejected in fromJson, so once
     * either key is read its value is never null.
     */
    private val listOfAxisAdapter = moshi.adapter<List<Axis>>(
            Types.newParameterizedType(List::class.java, Axis::class.java), emptySet(), "axes"
    )
    private val nullableHyperlinkAdapter = moshi.adapter<Hyperlink>(
            Hyperlink::class.java, emptySet(), "hyperlink"
    )
    private val nullableListOfLongAdapter = moshi.adapter<List<Long>?>(
            Types.newParameterizedType(List::class.java, Long::class.javaObjectType), emptySet(), "includedColumnIds"
    )
    private val nullableLegendAdapter = moshi.adapter<Legend?>(Legend::class.java, emptySet(), "legend")
    private val nullableGridLinesAdapter = moshi.adapter<GridLines?>(GridLines::class.java, emptySet(), "verticalGridLines")
    private val listOfSeriesAdapter = moshi.adapter<List<Series>>(
            Types.newParameterizedType(List::class.java, Series::class.java), emptySet(), "series"
    )
    private val nullableListOfSelectionRangeAdapter = moshi.adapter<List<SelectionRange>?>(
            Types.newParameterizedType(List::class.java, SelectionRange::class.java), emptySet(), "selectionRanges"
    )

    @Volatile
    private var constructorRef: Constructor<ChartWidgetContent>? = null

    override fun fromJson(reader: JsonReader): ChartWidgetContent {
        var type: String? = null
        // Starts with all 32 bits set. Reading axes clears bit 4 and reading series clears bit 10,
        // matching their parameter positions; no other key touches the mask.
        var mMask = 0xffffffff.toInt()
        var backgroundColor: String? = null
        var reportId: Long? = null
        var sheetId: Long? = null
        var axes: List<Axis>? = null
        var hyperlink: Hyperlink? = null
        var includedColumnIds: List<Long>? = null
        var legend: Legend? = null
        var verticalGridLines: GridLines? = null
        var horizontalGridLines: GridLines? = null
        var series: List<Series>? = null
        var selectionRanges: List<SelectionRange>? = null
        reader.beginObject()
        // A key repeated in the object overwrites the earlier value; keys not in options are
        // skipped together with their values.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 /* type */ -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                1 /* backgroundColor */ -> backgroundColor = nullableStringAdapter.fromJson(reader)
                2 /* reportId */ -> reportId = nullableLongAdapter.fromJson(reader)
                3 /* sheetId */ -> sheetId = nullableLongAdapter.fromJson(reader)
                4 /* axes */ -> {
                    axes = listOfAxisAdapter.fromJson(reader)
                    if (axes == null) {
                        throw Util.unexpectedNull("axes", "axes", reader)
                    }
                    mMask = mMask and 16.inv()
                }
                5 /* hyperlink */ -> hyperlink = nullableHyperlinkAdapter.fromJson(reader)
                6 /* includedColumnIds */ -> includedColumnIds = nullableListOfLongAdapter.fromJson(reader)
                7 /* legend */ -> legend = nullableLegendAdapter.fromJson(reader)
                8 /* verticalGridLines */ -> verticalGridLines = nullableGridLinesAdapter.fromJson(reader)
                9 /* horizontalGridLines */ -> horizontalGridLines = nullableGridLinesAdapter.fromJson(reader)
                10 /* series */ -> {
                    series = listOfSeriesAdapter.fromJson(reader)
                    if (series == null) {
                        throw Util.unexpectedNull("series", "series", reader)
                    }
                    mMask = mMask and 1024.inv()
                }
                11 /* selectionRanges */ -> selectionRanges = nullableListOfSelectionRangeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFBEF is all bits except 16 and 1024, so this holds only when both axes and series
        // were read. For example, axes alone leaves 0xFFFFFFEF, which takes the reflective path.
        if (mMask == 0xFFFFFBEF.toInt()) {
            // All parameters present, all non-null
            if (type == null) {
                // type has no mask bit, so a missing type is caught here after reading rather than
                // during the loop.
                throw Util.missingProperty("type", "type", reader)
            }
            @Suppress("UNCHECKED_CAST")
            return ChartWidgetContent(
                    type,
                    backgroundColor,
                    reportId,
                    sheetId,
                    axes as List<Axis>,
                    hyperlink,
                    includedColumnIds,
                    legend,
                    verticalGridLines,
                    horizontalGridLines,
                    series as List<Series>,
                    selectionRanges
            )
        } else {
            // Reflection is necessary due to default parameters not being applied when an optional constructor parameter is absent.
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            // The lookup runs for the first object that lacks axes or series and is reused
            // afterwards.
            if (localConstructor == null) {
                // Twelve property types in constructor order, then the Int mask and the marker
                // type that the Kotlin default-argument constructor takes.
                localConstructor = ChartWidgetContent::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        List::class.java,
                        Hyperlink::class.java,
                        List::class.java,
                        Legend::class.java,
                        GridLines::class.java,
                        GridLines::class.java,
                        List::class.java,
                        List::class.java,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = localConstructor
            }
            if (type == null) {
                throw Util.missingProperty("type", "type", reader)
            }
            // Set mask bits tell the constructor which parameters take their declared defaults,
            // and the trailing null fills the marker slot. An axes or series left null here still
            // has its bit set, so the constructor uses its default instead of the null.
            return localConstructor.newInstance(
                    type,
                    backgroundColor,
                    reportId,
                    sheetId,
                    axes,
                    hyperlink,
                    includedColumnIds,
                    legend,
                    verticalGridLines,
                    horizontalGridLines,
                    series,
                    selectionRanges,
                    mMask,
                    null
            )
        }
    }

    /**
     * Rejects a null value with NullPointerException; callers that need to write null wrap this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ChartWidgetContent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every property is written, with nulls passed as JSON nulls; whether a null-valued name
        // appears in the output depends on the writer's serializeNulls setting.
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("backgroundColor")
        nullableStringAdapter.toJson(writer, value.backgroundColor)
        writer.name("reportId")
        nullableLongAdapter.toJson(writer, value.reportId)
        writer.name("sheetId")
        nullableLongAdapter.toJson(writer, value.sheetId)
        writer.name("axes")
        listOfAxisAdapter.toJson(writer, value.axes)
        writer.name("hyperlink")
        nullableHyperlinkAdapter.toJson(writer, value.hyperlink)
        writer.name("includedColumnIds")
        nullableListOfLongAdapter.toJson(writer, value.includedColumnIds)
        writer.name("legend")
        nullableLegendAdapter.toJson(writer, value.legend)
        writer.name("verticalGridLines")
        nullableGridLinesAdapter.toJson(writer, value.verticalGridLines)
        writer.name("horizontalGridLines")
        nullableGridLinesAdapter.toJson(writer, value.horizontalGridLines)
        writer.name("series")
        listOfSeriesAdapter.toJson(writer, value.series)
        writer.name("selectionRanges")
        nullableListOfSelectionRangeAdapter.toJson(writer, value.selectionRanges)
        writer.endObject()
    }

    /**
     * Label returned when the adapter is printed.
     */
    override fun toString() = "GeneratedJsonAdapter(ChartWidgetContent)"
}
