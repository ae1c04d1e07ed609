/*
 * Converts WebContentWidget to and from a JSON object with Moshi. The constructor fetches one
 * delegate adapter per distinct property type, and several fields share each delegate. fromJson
 * matches each key against options by index, buffers values in nullable locals, then builds the
 * data class once the object closes. toJson writes all fifteen keys in declaration order. A JSON
 * null or a missing key for height, id, showTitle, showTitleIcon, type, version, width, xPosition
 * or yPosition throws; the other six fields may be absent or null.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.WebContentWidgetContent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class WebContentWidgetJsonAdapter(moshi: Moshi) : JsonAdapter<WebContentWidget>() {
    /**
     * The position of each name here is the branch number in fromJson, for example "type" is 9 and
     * "error" is 14, so inserting or reordering names must be matched in the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contents", "height", "id",
            "showTitle", "showTitleIcon", "title", "titleFormat", "titleFontColor",
            "titleBackgroundColor", "type", "version", "width", "xPosition", "yPosition", "error")

    private val nullableWebContentWidgetContentAdapter: JsonAdapter<WebContentWidgetContent?> =
            moshi.adapter(WebContentWidgetContent::class.java, emptySet(), "contents")

    /**
     * One Int adapter serves height, version, width, xPosition and yPosition, and the "height"
     * label is only the first of those fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "height")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * Shared by showTitle and showTitleIcon.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "showTitle")

    /**
     * Shared by title, titleFormat, titleFontColor and titleBackgroundColor, which all keep a JSON
     * null as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "title")

    private val dashboardWidgetTypeAdapter: JsonAdapter<DashboardWidgetType> =
            moshi.adapter(DashboardWidgetType::class.java, emptySet(), "type")

    private val nullableWidgetErrorAdapter: JsonAdapter<WidgetError?> =
            moshi.adapter(WidgetError::class.java, emptySet(), "error")

    /**
     * The capacity 38 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 16
     * for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("WebContentWidget").append(')') }

    /**
     * A null local means the key has not been seen yet, so required fields are checked only after
     * the whole object is read. A key that appears twice keeps its last value.
     */
    override fun fromJson(reader: JsonReader): WebContentWidget {
        var contents: WebContentWidgetContent? = null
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
                -1 -> {
                    // selectName returns -1 for an unknown key without consuming it, so both the
                    // name and its value are skipped to keep the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                // For nullable fields, a JSON null and an absent key both leave the local null and
                // cannot be told apart afterwards.
                0 -> contents = nullableWebContentWidgetContentAdapter.fromJson(reader)
                // A required field given as JSON null fails here through Util.unexpectedNull,
                // which reports the reader's current path, rather than later as missing.
                1 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                    "height", reader)
                2 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                3 -> showTitle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "showTitle", "showTitle", reader)
                4 -> showTitleIcon = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "showTitleIcon", "showTitleIcon", reader)
                5 -> title = nullableStringAdapter.fromJson(reader)
                6 -> titleFormat = nullableStringAdapter.fromJson(reader)
                7 -> titleFontColor = nullableStringAdapter.fromJson(reader)
                8 -> titleBackgroundColor = nullableStringAdapter.fromJson(reader)
                9 -> type = dashboardWidgetTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type", "type", reader)
                10 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                    "version", reader)
                11 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                    "width", reader)
                12 -> xPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "xPosition", "xPosition", reader)
                13 -> yPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "yPosition", "yPosition", reader)
                14 -> error = nullableWidgetErrorAdapter.fromJson(reader)
            }
        }
        // Consuming the closing brace before construction leaves the reader after this object even
        // when a later missing-property check throws.
        reader.endObject()
        // Any required local still null at this point means its key never appeared. Checks run in
        // argument order, so {"id":1} fails on height first.
        return WebContentWidget(
                contents = contents,
                height = height ?: throw Util.missingProperty("height", "height", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                showTitle = showTitle ?: throw Util.missingProperty("showTitle", "showTitle",
                    reader),
                showTitleIcon = showTitleIcon ?: throw Util.missingProperty("showTitleIcon",
                    "showTitleIcon", reader),
                title = title,
                titleFormat = titleFormat,
                titleFontColor = titleFontColor,
                titleBackgroundColor = titleBackgroundColor,
                type = type ?: throw Util.missingProperty("type", "type", reader),
                version = version ?: throw Util.missingProperty("version", "version", reader),
                width = width ?: throw Util.missingProperty("width", "width", reader),
                xPosition = xPosition ?: throw Util.missingProperty("xPosition", "xPosition",
                    reader),
                yPosition = yPosition ?: throw Util.missingProperty("yPosition", "yPosition",
                    reader),
                error = error
        )
    }

    override fun toJson(writer: JsonWriter, value: WebContentWidget?) {
        // A null widget is rejected here; callers that need to write null must wrap this adapter
        // with nullSafe().
        if (value == null) throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        // The key set mirrors the options table, so output read back through fromJson restores an
        // equal widget. Whether null-valued keys appear in the output depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("contents")
        nullableWebContentWidgetContentAdapter.toJson(writer, value.contents)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("showTitle")
        booleanAdapter.toJson(writer, value.showTitle)
        writer.name("showTitleIcon")
        booleanAdapter.toJson(writer, value.showTitleIcon)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("titleFormat")
        nullableStringAdapter.toJson(writer, value.titleFormat)
        writer.name("titleFontColor")
        nullableStringAdapter.toJson(writer, value.titleFontColor)
        writer.name("titleBackgroundColor")
        nullableStringAdapter.toJson(writer, value.titleBackgroundColor)
        writer.name("type")
        dashboardWidgetTypeAdapter.toJson(writer, value.type)
        writer.name("version")
        intAdapter.toJson(writer, value.version)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("xPosition")
        intAdapter.toJson(writer, value.xPosition)
        writer.name("yPosition")
        intAdapter.toJson(writer, value.yPosition)
        writer.name("error")
        nullableWidgetErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
