/*
 * Converts TitleWidget to and from JSON objects with Moshi. The constructor asks Moshi once for
 * one delegate adapter per property type, and fromJson and toJson reuse these for every field of
 * that type. fromJson accepts keys in any order and collects them in nullable locals. It then
 * builds the widget, throwing if a required field is null or absent. toJson writes all fifteen
 * properties in a fixed order, and the branch indices in fromJson must stay in step with the order
 * of names in options.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.TitleWidgetContent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleWidgetJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TitleWidget>() {
    /**
     * selectName returns a key's position in this list, so branch 0 is "contents" and branch 14 is
     * "showTitle". Inserting a name here shifts every later branch number.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "contents", "height", "id", "showTitleIcon", "title", "titleFormat", "titleFontColor",
        "titleBackgroundColor", "type", "version", "width", "xPosition", "yPosition", "error",
        "showTitle",
    )

    /**
     * The last argument only names the field in Moshi's error messages.
     */
    private val nullableTitleWidgetContentAdapter: JsonAdapter<TitleWidgetContent?> =
        moshi.adapter(TitleWidgetContent::class.java, emptySet(), "contents")

    /**
     * This one Int adapter serves height, version, width, xPosition and yPosition. "height" is
     * just the first field that uses it.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "height")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * Shared by showTitleIcon and showTitle.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "showTitleIcon")

    /**
     * Shared by title, titleFormat, titleFontColor and titleBackgroundColor, each of which may be
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * The type is non-nullable, yet fromJson still checks the result for null and throws, because
     * a JSON null can reach this adapter.
     */
    private val dashboardWidgetTypeAdapter: JsonAdapter<DashboardWidgetType> =
        moshi.adapter(DashboardWidgetType::class.java, emptySet(), "type")

    private val nullableWidgetErrorAdapter: JsonAdapter<WidgetError?> =
        moshi.adapter(WidgetError::class.java, emptySet(), "error")

    override fun toString(): String {
        // 33 is the exact length of the result: 21 characters for the prefix, 11 for the class
        // name and 1 for the closing parenthesis.
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("TitleWidget").append(')')
        }
    }

    /**
     * A null local means the key has not been seen yet. If a key appears twice, the later value
     * wins.
     */
    override fun fromJson(reader: JsonReader): TitleWidget {
        var contents: TitleWidgetContent? = null
        var height: Int? = null
        var id: Long? = null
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
        var showTitle: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys not in options yield -1.
            when (reader.selectName(options)) {
                0 -> contents = nullableTitleWidgetContentAdapter.fromJson(reader)
                // A JSON null for a required field fails right away with the field name and reader
                // path. It does not wait until construction.
                1 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                2 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                3 -> showTitleIcon = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTitleIcon", "showTitleIcon", reader)
                // For nullable fields, a JSON null and a missing key both leave null.
                4 -> title = nullableStringAdapter.fromJson(reader)
                5 -> titleFormat = nullableStringAdapter.fromJson(reader)
                6 -> titleFontColor = nullableStringAdapter.fromJson(reader)
                7 -> titleBackgroundColor = nullableStringAdapter.fromJson(reader)
                8 -> type = dashboardWidgetTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                9 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                10 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                11 -> xPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xPosition", "xPosition", reader)
                12 -> yPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("yPosition", "yPosition", reader)
                13 -> error = nullableWidgetErrorAdapter.fromJson(reader)
                14 -> showTitle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTitle", "showTitle", reader)
                -1 -> {
                    // Unknown keys and their values, including nested objects, are consumed and
                    // dropped, so extra server fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so the reader sits past this object before any missing-field
        // error is thrown.
        reader.endObject()
        // A required local that is still null here means its key never appeared. Arguments are
        // evaluated in order, so an object lacking both id and width reports id.
        return TitleWidget(
            contents = contents,
            height = height ?: throw Util.missingProperty("height", "height", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            showTitleIcon = showTitleIcon ?: throw Util.missingProperty("showTitleIcon", "showTitleIcon", reader),
            title = title,
            titleFormat = titleFormat,
            titleFontColor = titleFontColor,
            titleBackgroundColor = titleBackgroundColor,
            type = type ?: throw Util.missingProperty("type", "type", reader),
            version = version ?: throw Util.missingProperty("version", "version", reader),
            width = width ?: throw Util.missingProperty("width", "width", reader),
            xPosition = xPosition ?: throw Util.missingProperty("xPosition", "xPosition", reader),
            yPosition = yPosition ?: throw Util.missingProperty("yPosition", "yPosition", reader),
            error = error,
            showTitle = showTitle ?: throw Util.missingProperty("showTitle", "showTitle", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: TitleWidget?) {
        // A null widget is rejected; callers wanting null output must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null properties are passed on as JSON null; whether their names appear in the output
        // depends on the writer's serializeNulls setting.
        writer.name("contents")
        nullableTitleWidgetContentAdapter.toJson(writer, value_.contents)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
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
        writer.name("showTitle")
        booleanAdapter.toJson(writer, value_.showTitle)
        // Closes the object opened by beginObject, so every name written above belongs to this one
        // widget object.
        writer.endObject()
    }
}
