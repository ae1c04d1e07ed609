/*
 * Converts UnknownWidget to and from a JSON object. Reading matches each key against a fixed name
 * table, keeps each value in a nullable local, and builds the widget only after the whole object
 * is consumed. Absent required fields are rejected at that point. Writing emits every property in
 * one fixed order. The type property is neither read nor written, so a decoded widget always
 * carries the constructor default. The value adapters are looked up once from the Moshi instance
 * and reused by both directions.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.UnknownWidgetContent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class UnknownWidgetJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnknownWidget>() {
    /**
     * selectName returns the position of a matched name in this list, and the when branches in
     * fromJson are keyed by those positions. Reordering or inserting a name means renumbering the
     * branches. "type" is not listed, so a "type" key in the input returns -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contents", "height", "id",
        "showTitle", "showTitleIcon", "title", "titleFormat", "titleFontColor",
        "titleBackgroundColor", "version", "width", "xPosition", "yPosition", "error")

    private val nullableUnknownWidgetContentAdapter: JsonAdapter<UnknownWidgetContent?> =
        moshi.adapter<UnknownWidgetContent?>(UnknownWidgetContent::class.java, emptySet(), "contents")

    /**
     * This one adapter reads and writes all five Int properties: height, version, width, xPosition
     * and yPosition.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "height")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(),
        "id")

    /**
     * Shared by both showTitle and showTitleIcon.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "showTitle")

    /**
     * Shared by the four nullable string properties: title, titleFormat, titleFontColor and
     * titleBackgroundColor.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "title")

    private val nullableWidgetErrorAdapter: JsonAdapter<WidgetError?> =
        moshi.adapter<WidgetError?>(WidgetError::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<UnknownWidget>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"UnknownWidget"})"
    }

    override fun fromJson(reader: JsonReader): UnknownWidget {
        // Every local starts as null, so a null after the loop means the key never appeared. For
        // nullable fields, an explicit JSON null ends up the same as an absent key.
        var contents: UnknownWidgetContent? = null
        var height: Int? = null
        var id: Long? = null
        var showTitle: Boolean? = null
        var showTitleIcon: Boolean? = null
        var title: String? = null
        var titleFormat: String? = null
        var titleFontColor: String? = null
        var titleBackgroundColor: String? = null
        var version: Int? = null
        var width: Int? = null
        var xPosition: Int? = null
        var yPosition: Int? = null
        var error: WidgetError? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array, so
                    // the reader is left at the next name.
                    reader.skipValue()
                }
                0 -> {
                    contents = nullableUnknownWidgetContentAdapter.fromJson(reader)
                }
                1 -> {
                    // An explicit null for a required field fails right here with unexpectedNull.
                    // For example, {"height": null} fails at this line, while an object with no
                    // height key fails later with missingProperty when the widget is built.
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                        "height", reader)
                }
                2 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                3 -> {
                    showTitle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTitle",
                        "showTitle", reader)
                }
                4 -> {
                    showTitleIcon = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTitleIcon",
                        "showTitleIcon", reader)
                }
                5 -> {
                    title = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    titleFormat = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    titleFontColor = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    titleBackgroundColor = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                        "version", reader)
                }
                10 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                        "width", reader)
                }
                11 -> {
                    xPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xPosition",
                        "xPosition", reader)
                }
                12 -> {
                    yPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("yPosition",
                        "yPosition", reader)
                }
                13 -> {
                    error = nullableWidgetErrorAdapter.fromJson(reader)
                }
            }
        }
        // Consumes the closing brace. This must come after the loop, before the object is built,
        // so that the reader ends positioned after this object.
        reader.endObject()
        // If a key repeats, its later value overwrites the earlier one, so the last occurrence
        // wins. Required fields are checked in argument order, and the first one found missing
        // raises the error.
        return UnknownWidget(
            contents = contents,
            height = height ?: throw Util.missingProperty("height", "height", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            showTitle = showTitle ?: throw Util.missingProperty("showTitle", "showTitle",
                reader),
            showTitleIcon = showTitleIcon ?: throw Util.missingProperty("showTitleIcon", "showTitleIcon",
                reader),
            title = title,
            titleFormat = titleFormat,
            titleFontColor = titleFontColor,
            titleBackgroundColor = titleBackgroundColor,
            version = version ?: throw Util.missingProperty("version", "version", reader),
            width = width ?: throw Util.missingProperty("width", "width", reader),
            xPosition = xPosition ?: throw Util.missingProperty("xPosition", "xPosition", reader),
            yPosition = yPosition ?: throw Util.missingProperty("yPosition", "yPosition", reader),
            error = error)
    }

    override fun toJson(writer: JsonWriter, value_: UnknownWidget?) {
        // The non-null signature is enforced at runtime. A nullable widget must go through a
        // nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contents")
        // A null contents is still passed to its adapter, which writes a JSON null. Whether the
        // "contents" name itself appears then depends on the writer's serializeNulls setting.
        nullableUnknownWidgetContentAdapter.toJson(writer, value_.contents)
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
        writer.name("version")
        intAdapter.toJson(writer, value_.version)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("xPosition")
        intAdapter.toJson(writer, value_.xPosition)
        writer.name("yPosition")
        intAdapter.toJson(writer, value_.yPosition)
        writer.name("error")
        // error is written last, after all the position and size fields. The writing order here is
        // independent of the reading order, because fromJson accepts keys in any order.
        nullableWidgetErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
