/*
 * Converts a ReportWidget to and from a JSON object through Moshi. The constructor looks up one
 * delegate adapter for each value type, and fromJson and toJson share them. fromJson matches each
 * key against options, hands the value to the delegate for that type, and builds the widget once
 * the object ends. toJson writes every property under the same key names, in a fixed order. The
 * int, boolean and nullable string delegates each serve several properties.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.ReportWidgetContent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReportWidgetJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReportWidget>() {

  /**
   * Each name's position here is the index that selectName returns and that the when branches in
   * fromJson switch on, so any reordering or insertion must be matched there.
   */
  private val options: JsonReader.Options = JsonReader.Options
      .of("contents", "height", "id", "showTitle", "showTitleIcon", "title",
          "titleFormat", "titleFontColor", "titleBackgroundColor", "type",
          "version", "width", "xPosition", "yPosition", "error")

  private val nullableReportWidgetContentAdapter:
      JsonAdapter<ReportWidgetContent?> =
      moshi.adapter(ReportWidgetContent::class.java, emptySet(), "contents")

  /**
   * Shared by height, version, width, xPosition and yPosition.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
    emptySet(), "height")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
    emptySet(), "id")

  /**
   * Shared by showTitle and showTitleIcon.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "showTitle")

  /**
   * Shared by title, titleFormat, titleFontColor and titleBackgroundColor, each of which may be
   * null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "title")

  private val dashboardWidgetTypeAdapter: JsonAdapter<DashboardWidgetType> =
      moshi.adapter(DashboardWidgetType::class.java, emptySet(), "type")

  private val nullableWidgetErrorAdapter: JsonAdapter<WidgetError?> =
      moshi.adapter(WidgetError::class.java, emptySet(), "error")

  /**
   * The capacity of 34 fits the result exactly: 21 characters for the prefix and its open
   * parenthesis, 12 for ReportWidget and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("ReportWidget").append(')')
  }

  /**
   * Every property starts as null so that an absent key can be told apart from a present one, and
   * a repeated key overwrites the earlier value. A required property fails in one of two ways: an
   * explicit JSON null throws at once while reading, and a key that never appears throws only
   * after the object ends.
   */
  override fun fromJson(reader: JsonReader): ReportWidget {
    var height: Int? = null
    var id: Long? = null
    var contents: ReportWidgetContent? = null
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
        0 -> {
          // contents
          contents = nullableReportWidgetContentAdapter.fromJson(reader)
        }
        1 -> {
          // height
          height = intAdapter.fromJson(reader)
          // A present key holding JSON null is rejected here, before any later keys are read; for
          // example {"height": null} fails on height even if every other key is valid.
          if (height == null) {
            throw Util.unexpectedNull("height", "height", reader)
          }
        }
        2 -> {
          // id
          id = longAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        3 -> {
          // showTitle
          showTitle = booleanAdapter.fromJson(reader)
          if (showTitle == null) {
            throw Util.unexpectedNull("showTitle", "showTitle", reader)
          }
        }
        4 -> {
          // showTitleIcon
          showTitleIcon = booleanAdapter.fromJson(reader)
          if (showTitleIcon == null) {
            throw Util.unexpectedNull("showTitleIcon", "showTitleIcon", reader)
          }
        }
        // The title strings stay null both when the key carries null and when it is absent, so the
        // two cases cannot be told apart afterwards.
        5 -> {
          // title
          title = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          // titleFormat
          titleFormat = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          // titleFontColor
          titleFontColor = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          // titleBackgroundColor
          titleBackgroundColor = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          // type
          type = dashboardWidgetTypeAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
        }
        10 -> {
          // version
          version = intAdapter.fromJson(reader)
          if (version == null) {
            throw Util.unexpectedNull("version", "version", reader)
          }
        }
        11 -> {
          // width
          width = intAdapter.fromJson(reader)
          if (width == null) {
            throw Util.unexpectedNull("width", "width", reader)
          }
        }
        12 -> {
          // xPosition
          xPosition = intAdapter.fromJson(reader)
          if (xPosition == null) {
            throw Util.unexpectedNull("xPosition", "xPosition", reader)
          }
        }
        13 -> {
          // yPosition
          yPosition = intAdapter.fromJson(reader)
          if (yPosition == null) {
            throw Util.unexpectedNull("yPosition", "yPosition", reader)
          }
        }
        // A null or missing error is accepted, as with contents and the title strings.
        14 -> {
          error = nullableWidgetErrorAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, so skipName must consume it before
          // skipValue discards the value, whatever its JSON type, nested objects included.
          reader.skipValue()
        }
      }
    }
    // Required properties are checked only after the whole object is consumed. Named arguments are
    // evaluated in the order written, so the first absent one reported is the earliest in this
    // list; height is checked before id.
    reader.endObject()
    return ReportWidget(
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
   * Writes every property, nullable ones included, under the same names that fromJson reads. A
   * null widget is refused with an exception instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value: ReportWidget?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The order of keys in the output follows the sequence of calls below, not the order of
    // options.
    writer.beginObject()
    writer.name("contents")
    nullableReportWidgetContentAdapter.toJson(writer, value.contents)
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
