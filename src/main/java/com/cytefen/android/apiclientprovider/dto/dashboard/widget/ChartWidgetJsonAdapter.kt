/*
 * Converts ChartWidget to and from a JSON object. At construction it gets one child adapter per
 * value type from Moshi. fromJson matches each key to an index in options, reads the value with
 * the matching child adapter, and builds ChartWidget only after the whole object has been
 * consumed, failing if a required key was absent or null. toJson writes all fifteen keys in a
 * fixed order, passing nullable values through the nullable adapters.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.ChartWidgetContent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ChartWidgetJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChartWidget>() {
    /**
     * The index of each name is what the when branches in fromJson switch on, from 0 for contents
     * to 14 for error, so inserting or reordering a name means renumbering those branches;
     * selectName returns -1 for any key not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contents", "height", "id",
            "showTitle", "showTitleIcon", "title", "titleFormat", "titleFontColor",
            "titleBackgroundColor", "type", "version", "width", "xPosition", "yPosition", "error")

    private val nullableChartWidgetContentAdapter: JsonAdapter<ChartWidgetContent?> =
            moshi.adapter(ChartWidgetContent::class.java, emptySet(), "contents")

    /**
     * Shared by height, version, width, xPosition and yPosition; the last argument only labels
     * lookup errors and does not tie the adapter to height.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "height")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * Shared by showTitle and showTitleIcon.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "showTitle")

    /**
     * Shared by title, titleFormat, titleFontColor and titleBackgroundColor, which may each be
     * JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "title")

    /**
     * Whatever adapter Moshi has for this enum decides how an unrecognised type string is handled.
     */
    private val dashboardWidgetTypeAdapter: JsonAdapter<DashboardWidgetType> =
            moshi.adapter(DashboardWidgetType::class.java, emptySet(), "type")

    private val nullableWidgetErrorAdapter: JsonAdapter<WidgetError?> =
            moshi.adapter(WidgetError::class.java, emptySet(), "error")

    /**
     * The capacity of 33 is the exact length of the appended label: 20 + 1 + 11 + 1 characters.
     */
    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("ChartWidget").append(')') }

    /**
     * Each local starts as null to mean not seen yet; keys may come in any order, and a repeated
     * key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): ChartWidget? {
        var contents: ChartWidgetContent? = null
        var height: Int? = null
        var id: Long? = null
        var showTitle: Boolean? = null
        var showTitleIcon: Boolean? = null
        var title: String? = null
        var titleFormat: String? = null
        var titleFontColor: String? = null
        var titleBackgroundColor: String? = null
        var type: DashboardWidgetType? = null
        var version: Int? = null
        var width: Int? = null
        var xPosition: Int? = null
        var yPosition: Int? = null
        var error: WidgetError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For nullable properties a JSON null and a missing key both end up as null.
                0 -> contents = nullableChartWidgetContentAdapter.fromJson(reader)
                // A required property that is present but JSON null fails here at once, with the
                // field name and reader path, instead of waiting for the missing-property check.
                1 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                        "height", reader)
                2 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                3 -> showTitle = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("showTitle", "showTitle", reader)
                4 -> showTitleIcon = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("showTitleIcon", "showTitleIcon", reader)
                5 -> title = nullableStringAdapter.fromJson(reader)
                6 -> titleFormat = nullableStringAdapter.fromJson(reader)
                7 -> titleFontColor = nullableStringAdapter.fromJson(reader)
                8 -> titleBackgroundColor = nullableStringAdapter.fromJson(reader)
                9 -> type = dashboardWidgetTypeAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("type", "type", reader)
                10 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                        "version", reader)
                11 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                        "width", reader)
                12 -> xPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xPosition",
                        "xPosition", reader)
                13 -> yPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("yPosition",
                        "yPosition", reader)
                14 -> error = nullableWidgetErrorAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The whole value is discarded, including nested objects or arrays, so the
                    // reader is left on the next key.
                    reader.skipValue()
                }
            }
        }
        // Missing required keys are only checked after this, so an error for an absent key is
        // raised after the entire object has been read.
        reader.endObject()
        // Example: an object with every required key except width leaves width null after the
        // loop, so missingProperty("width", …) throws; an object without title yields title =
        // null.
        return ChartWidget(
            contents = contents,
            height = height ?: throw Util.missingProperty("height", "height", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            showTitle = showTitle ?: throw Util.missingProperty("showTitle", "showTitle", reader),
            showTitleIcon = showTitleIcon ?: throw Util.missingProperty("showTitleIcon",
                "showTitleIcon", reader),
            title = title,
            titleFormat = titleFormat,
            titleFontColor = titleFontColor,
            titleBackgroundColor = titleBackgroundColor,
            type = type ?: throw Util.missingProperty("type", "type", reader),
            version = version ?: throw Util.missingProperty("version", "version", reader),
            width = width ?: throw Util.missingProperty("width", "width", reader),
            xPosition = xPosition ?: throw Util.missingProperty("xPosition", "xPosition", reader),
            yPosition = yPosition ?: throw Util.missingProperty("yPosition", "yPosition", reader),
            error = error
        )
    }

    /**
     * Every key is written even when its value is null; whether such pairs appear in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ChartWidget?) {
        // A null top-level value is rejected; callers that need to write null must wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys come out in the same order as options, starting with contents and ending with
        // error.
        writer.beginObject()
        writer.name("contents")
        nullableChartWidgetContentAdapter.toJson(writer, value_.contents)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("showTitle")
        booleanAdapter.toJson(writer, value_.showTitle)
        writer.name("showTitleIcon")
        booleanAdapter.toJson(writer, value_.showTitleIcon)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("titleFormat")
        nullableStringAdapter.toJson(writer, value_.titleFormat)
        writer.name("titleFontColor")
        nullableStringAdapter.toJson(writer, value_.titleFontColor)
        writer.name("titleBackgroundColor")
        nullableStringAdapter.toJson(writer, value_.titleBackgroundColor)
        writer.name("type")
        dashboardWidgetTypeAdapter.toJson(writer, value_.type)
        writer.name("version")
        intAdapter.toJson(writer, value_.version)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("xPosition")
        intAdapter.toJson(writer, value_.xPosition)
        writer.name("yPosition")
        intAdapter.toJson(writer, value_.yPosition)
        writer.name("error")
        nullableWidgetErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
