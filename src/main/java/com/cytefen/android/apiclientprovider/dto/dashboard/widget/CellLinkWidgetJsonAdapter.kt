/*
 * Converts CellLinkWidget to and from JSON objects. Delegate adapters are fetched from Moshi once
 * in the constructor, and one adapter is shared by every property of the same type. fromJson reads
 * keys in any order into nullable locals and then checks the required ones while building the
 * widget. toJson writes all fifteen properties back in one fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.CellLinkWidgetContent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "UNCHECKED_CAST")
class CellLinkWidgetJsonAdapter(moshi: Moshi) : JsonAdapter<CellLinkWidget>() {
  /**
   * The position of each name here is the index that selectName returns, and it must match the
   * numbered branches in fromJson. For example, "id" is 2, so reordering this list would route
   * values into the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contents", "height", "id",
      "showTitle", "showTitleIcon", "title", "titleFormat", "titleFontColor",
      "titleBackgroundColor", "type", "version", "width", "xPosition", "yPosition", "error")

  /**
   * The last argument names the property in the exception Moshi raises if it has no adapter for
   * the type.
   */
  private val nullableCellLinkWidgetContentAdapter:
          JsonAdapter<CellLinkWidgetContent?> = moshi.adapter<CellLinkWidgetContent?>(
          CellLinkWidgetContent::class.java, emptySet(), "contents")

  /**
   * This one adapter reads and writes height, version, width, xPosition and yPosition; "height"
   * only labels lookup errors.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "height")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "showTitle")

  /**
   * This adapter is shared by title, titleFormat, titleFontColor and titleBackgroundColor, and it
   * passes null through in both directions.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "title")

  private val dashboardWidgetTypeAdapter: JsonAdapter<DashboardWidgetType> =
      moshi.adapter<DashboardWidgetType>(DashboardWidgetType::class.java, emptySet(), "type")

  private val nullableWidgetErrorAdapter: JsonAdapter<WidgetError?> =
      moshi.adapter<WidgetError?>(WidgetError::class.java, emptySet(), "error")

  /**
   * The capacity of 36 matches the length of the finished text, so the builder never grows.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CellLinkWidget").append(')')
  }

  /**
   * Each local starts as null so the code can tell a key that was never seen from one that was
   * read. If a key appears twice, the later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): CellLinkWidget {
    var contents: CellLinkWidgetContent? = null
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
      // selectName gives the matching index in options, or -1 for a name that is not listed.
      when (reader.selectName(options)) {
        0 -> contents = nullableCellLinkWidgetContentAdapter.fromJson(reader)
        // An explicit JSON null for a required property fails here with unexpectedNull instead of
        // falling back to a default.
        1 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
            "height", reader)
        2 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        3 -> showTitle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTitle",
            "showTitle", reader)
        4 -> showTitleIcon = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("showTitleIcon", "showTitleIcon", reader)
        // An explicit null and a missing key both leave a nullable property as null.
        5 -> title = nullableStringAdapter.fromJson(reader)
        6 -> titleFormat = nullableStringAdapter.fromJson(reader)
        7 -> titleFontColor = nullableStringAdapter.fromJson(reader)
        8 -> titleBackgroundColor = nullableStringAdapter.fromJson(reader)
        9 -> type = dashboardWidgetTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("type", "type", reader)
        10 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        11 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
            reader)
        12 -> xPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xPosition",
            "xPosition", reader)
        13 -> yPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("yPosition",
            "yPosition", reader)
        14 -> error = nullableWidgetErrorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a nested object or array as a single value, so unknown keys of any
          // shape are dropped and the loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    // This consumes the closing brace, so the reader ends just past this object.
    reader.endObject()

    // Required properties are checked in argument order, so a JSON object lacking both id and type
    // reports id as the missing property.
    return CellLinkWidget(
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
   * Null widgets are rejected here; callers that need to write null must wrap this adapter in
   * nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: CellLinkWidget?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Keys are written in the same order as options, and a null nullable property is handed to its
    // adapter as null.
    writer.beginObject()
    writer.name("contents")
    nullableCellLinkWidgetContentAdapter.toJson(writer, value_.contents)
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
