/*
 * Converts ShortcutWidget to and from a JSON object for Moshi. The constructor gets one delegate
 * adapter for each distinct property type from the given Moshi, and both fromJson and toJson pass
 * every field through those delegates. Reading matches each key to an index in a fixed name table
 * and stores the value in a local nullable slot. Once the object closes, it builds the record, and
 * it fails if a required field was null or missing. Writing emits the properties in the same order
 * as the name table.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.ShortcutWidgetContent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShortcutWidgetJsonAdapter(moshi: Moshi) : JsonAdapter<ShortcutWidget>() {
  /**
   * selectName returns a name's position in this table, and fromJson's when uses that number, so
   * any reorder or insert here must be matched there. For example, "type" is index 9.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contents", "height", "id",
      "showTitle", "showTitleIcon", "title", "titleFormat", "titleFontColor",
      "titleBackgroundColor", "type", "version", "width", "xPosition", "yPosition", "error")

  /**
   * Properties of the same type share one delegate. For example, intAdapter serves height,
   * version, width, xPosition and yPosition. The trailing name only labels the property in lookup
   * errors.
   */
  private val nullableShortcutWidgetContentAdapter: JsonAdapter<ShortcutWidgetContent?> =
      moshi.adapter(ShortcutWidgetContent::class.java, emptySet(), "contents")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "height")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "showTitle")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val dashboardWidgetTypeAdapter: JsonAdapter<DashboardWidgetType> =
      moshi.adapter(DashboardWidgetType::class.java, emptySet(), "type")

  private val nullableWidgetErrorAdapter: JsonAdapter<WidgetError?> =
      moshi.adapter(WidgetError::class.java, emptySet(), "error")

  /**
   * The capacity is the exact length of the text: "GeneratedJsonAdapter(" is 21 chars, the class
   * name is 14 and ")" is 1, which makes 36.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ShortcutWidget").append(')') }

  /**
   * Every slot starts null, so after the loop a null slot means the key never appeared. A
   * duplicate key overwrites the earlier value, so the last one wins.
   */
  override fun fromJson(reader: JsonReader): ShortcutWidget {
    var contents: ShortcutWidgetContent? = null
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
    // Reading fails unless the next token opens an object.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for any key not in the table. A -1
      // leaves the name unconsumed.
      when (reader.selectName(options)) {
        // Optional fields take a JSON null as it is and keep it.
        0 -> contents = nullableShortcutWidgetContentAdapter.fromJson(reader)
        // Required fields fail at once on an explicit null, and the error names the property and
        // the reader's path.
        1 -> {
          height = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("height", "height", reader)
        }
        2 -> {
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        3 -> {
          showTitle = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("showTitle", "showTitle", reader)
        }
        4 -> {
          showTitleIcon = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("showTitleIcon", "showTitleIcon", reader)
        }
        5 -> title = nullableStringAdapter.fromJson(reader)
        6 -> titleFormat = nullableStringAdapter.fromJson(reader)
        7 -> titleFontColor = nullableStringAdapter.fromJson(reader)
        8 -> titleBackgroundColor = nullableStringAdapter.fromJson(reader)
        9 -> {
          type = dashboardWidgetTypeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("type", "type", reader)
        }
        10 -> {
          version = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("version", "version", reader)
        }
        11 -> {
          width = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("width", "width", reader)
        }
        12 -> {
          xPosition = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("xPosition", "xPosition", reader)
        }
        13 -> {
          yPosition = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("yPosition", "yPosition", reader)
        }
        14 -> error = nullableWidgetErrorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested objects or arrays included, so extra keys
          // never stop the parse.
          reader.skipValue()
        }
      }
    }
    // The closing brace must be consumed before the record is built, so the reader ends up past
    // this object.
    reader.endObject()
    // A required slot that is still null means its key was missing. Arguments run in the order
    // written, so an object without both "id" and "width" fails on id.
    return ShortcutWidget(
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
   * A null value is refused here. Callers that need null support must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ShortcutWidget?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All fifteen properties are written in options order. An optional null goes to its delegate,
    // and the writer's own null setting decides whether that name and value appear.
    writer.beginObject()
    writer.name("contents")
    nullableShortcutWidgetContentAdapter.toJson(writer, value_.contents)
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
    // This closes the object, which leaves the writer ready for the enclosing value.
    writer.endObject()
  }
}
