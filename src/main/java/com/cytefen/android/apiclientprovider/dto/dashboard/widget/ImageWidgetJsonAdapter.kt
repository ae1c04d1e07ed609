/*
 * Converts ImageWidget to and from JSON objects with Moshi. The constructor gets one delegate
 * adapter per distinct field type from the given Moshi, and both fromJson and toJson pass each
 * field through the delegate for its type. Reading matches names against a fixed options table by
 * index and keeps values in nullable locals. It builds the ImageWidget only after the whole object
 * is consumed, so a missing required field is reported at the end.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.ImageWidgetContent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImageWidgetJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ImageWidget>() {
  /**
   * The index of each name here is the value selectName returns, so the when branches in fromJson
   * depend on this exact order; for example "type" is 9. Adding or reordering a name means
   * renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contents", "height", "id",
      "showTitle", "showTitleIcon", "title", "titleFormat", "titleFontColor",
      "titleBackgroundColor", "type", "version", "width", "xPosition", "yPosition", "error")

  /**
   * Typed as nullable because fromJson stores its result for contents without a null check.
   */
  private val nullableImageWidgetContentAdapter: JsonAdapter<ImageWidgetContent?> =
      moshi.adapter(ImageWidgetContent::class.java, emptySet(), "contents")

  /**
   * One delegate serves every field of its type: intAdapter, fetched under the name height, also
   * handles version, width, xPosition and yPosition.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "height")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "showTitle")

  /**
   * Shared by title, titleFormat, titleFontColor and titleBackgroundColor.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val dashboardWidgetTypeAdapter: JsonAdapter<DashboardWidgetType> =
      moshi.adapter(DashboardWidgetType::class.java, emptySet(), "type")

  private val nullableWidgetErrorAdapter: JsonAdapter<WidgetError?> =
      moshi.adapter(WidgetError::class.java, emptySet(), "error")

  /**
   * 33 is only the starting StringBuilder capacity, and it equals the length of the text built: 21
   * + 11 + 1 characters.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ImageWidget").append(')') }

  /**
   * Required fields start as null locals so that absence can be told from a value. A JSON null for
   * a required field fails at once through unexpectedNull. An absent field fails only after
   * endObject, through missingProperty. A repeated name overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): ImageWidget {
      var contents: ImageWidgetContent? = null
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
          // selectName returns the options index of the next name, or -1 for a name not in the
          // table.
          when (reader.selectName(options)) {
              0 -> contents = nullableImageWidgetContentAdapter.fromJson(reader)
              // A null result for a required field is rejected here, with an error naming the
              // property, instead of being stored.
              1 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                  "height", reader)
              2 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                  reader)
              3 -> showTitle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTitle", "showTitle", reader)
              4 -> showTitleIcon = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showTitleIcon", "showTitleIcon", reader)
              // Nullable fields keep whatever the delegate returns, null included.
              5 -> title = nullableStringAdapter.fromJson(reader)
              6 -> titleFormat = nullableStringAdapter.fromJson(reader)
              7 -> titleFontColor = nullableStringAdapter.fromJson(reader)
              8 -> titleBackgroundColor = nullableStringAdapter.fromJson(reader)
              9 -> type = dashboardWidgetTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
              10 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                  "version", reader)
              11 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                  "width", reader)
              12 -> xPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xPosition", "xPosition", reader)
              13 -> yPosition = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("yPosition", "yPosition", reader)
              14 -> error = nullableWidgetErrorAdapter.fromJson(reader)
              -1 -> { reader.skipName()
                      reader.skipValue() }
          }
      }
      // Consumes the closing brace so the reader sits after this object when control returns to
      // the caller.
      reader.endObject()
      // Any required local still null here never appeared in the JSON. The checks run in argument
      // order, so an object lacking both width and id fails on id first.
      return ImageWidget(
          contents = contents,
          height =
          height ?: throw Util.missingProperty("height", "height", reader),
          id =
          id ?: throw Util.missingProperty("id", "id", reader),
          showTitle =
          showTitle ?: throw Util.missingProperty("showTitle", "showTitle", reader),
          showTitleIcon =
          showTitleIcon ?: throw Util.missingProperty("showTitleIcon", "showTitleIcon", reader),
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

  override fun toJson(writer: JsonWriter, value_: ImageWidget?) {
      // Null is refused rather than written; a caller that needs null output must wrap this
      // adapter with nullSafe, as the message says.
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      // Names are written in the same order as the options table, and each name is followed at
      // once by its value from the matching delegate.
      writer.beginObject()
      writer.name("contents")
      nullableImageWidgetContentAdapter.toJson(writer, value_.contents)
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
      // Closes the object opened by beginObject so the writer's nesting stays balanced.
      writer.endObject()
  }
}
