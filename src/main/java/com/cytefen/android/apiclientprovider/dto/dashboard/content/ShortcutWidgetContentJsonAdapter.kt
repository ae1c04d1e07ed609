/*
 * Converts ShortcutWidgetContent to and from JSON through Moshi. The constructor resolves delegate
 * adapters for strings, ints and a parameterized List<ShortcutData>. fromJson gathers four
 * optional keys in any order and then builds the object, giving viewMode 1 when its key is absent.
 * toJson always writes all four keys in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.ShortcutData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ShortcutWidgetContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShortcutWidgetContent>() {
  /**
   * selectName returns an index into this list, so the branches in fromJson must follow this exact
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "viewMode",
      "backgroundColor", "shortcutData")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "viewMode")

  /**
   * The list type is built with Types.newParameterizedType so that Moshi can resolve an adapter
   * for the ShortcutData element type.
   */
  private val nullableListOfShortcutDataAdapter: JsonAdapter<List<ShortcutData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ShortcutData::class.java),
      emptySet(), "shortcutData")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ShortcutWidgetContent").append(')')
  }

  public override fun fromJson(reader: JsonReader): ShortcutWidgetContent {
    var type: String? = null
    // Null here means the viewMode key has not been read, which lets the default apply later.
    var viewMode: Int? = null
    var backgroundColor: String? = null
    var shortcutData: List<ShortcutData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = nullableStringAdapter.fromJson(reader)
        // A JSON null for viewMode throws, even though an absent key is accepted and defaults to
        // 1.
        1 -> viewMode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewMode",
            "viewMode", reader)
        2 -> backgroundColor = nullableStringAdapter.fromJson(reader)
        3 -> shortcutData = nullableListOfShortcutDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped along with their values.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ShortcutWidgetContent(
        type = type,
        viewMode = viewMode ?: 1,
        backgroundColor = backgroundColor,
        shortcutData = shortcutData
    )
  }

  /**
   * A null shortcutData still gets its name written, and its adapter emits a JSON null.
   */
  public override fun toJson(writer: JsonWriter, value: ShortcutWidgetContent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("viewMode")
    intAdapter.toJson(writer, value.viewMode)
    writer.name("backgroundColor")
    nullableStringAdapter.toJson(writer, value.backgroundColor)
    writer.name("shortcutData")
    nullableListOfShortcutDataAdapter.toJson(writer, value.shortcutData)
    writer.endObject()
  }
}
