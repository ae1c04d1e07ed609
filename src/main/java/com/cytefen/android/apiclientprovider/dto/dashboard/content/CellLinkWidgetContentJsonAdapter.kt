/*
 * Converts CellLinkWidgetContent to and from JSON with Moshi. fromJson matches each key against a
 * fixed name table and hands each value to a per-type adapter built once in the constructor. It
 * uses a bit mask to record whether viewMode was read. If viewMode was read, fromJson calls the
 * primary constructor directly. Otherwise it reflectively calls Kotlin's synthetic defaults
 * constructor, so that viewMode gets its default, and caches that constructor. toJson writes the
 * seven properties in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.CellDataItem
import com.cytefen.android.apiclientprovider.dto.dashboard.Column
import com.cytefen.android.apiclientprovider.dto.dashboard.Hyperlink
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for the CellLinkWidgetContent DTO.
 */
class CellLinkWidgetContentJsonAdapter(moshi: Moshi
) : JsonAdapter<CellLinkWidgetContent>() {

  /**
   * The index of each name in this list is the branch number used in fromJson's when, so
   * reordering the names requires renumbering those branches.
   */
  private val options = JsonReader.Options.of("type", "viewMode", "backgroundColor", "sheetId", "cellData", "columns", "hyperlink")

  private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "type")

  private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "viewMode")

  private val nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "sheetId")

  private val listOfCellDataItemAdapter = moshi.adapter<List<CellDataItem>>(Types.newParameterizedType(List::class.java, CellDataItem::class.java), emptySet(), "cellData")

  private val listOfColumnAdapter = moshi.adapter<List<Column>>(Types.newParameterizedType(List::class.java, Column::class.java), emptySet(), "columns")

  private val nullableHyperlinkAdapter = moshi.adapter<Hyperlink?>(Hyperlink::class.java, emptySet(), "hyperlink")

  @Volatile
  private var constructorRef: Constructor<CellLinkWidgetContent>? = null

  override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(").append("CellLinkWidgetContent").append(')')
  }

  @Suppress("DEPRECATION")
  override fun fromJson(reader: JsonReader): CellLinkWidgetContent {
    // A set bit tells the defaults constructor to use a parameter's default. Bit 1 (value 2)
    // belongs to viewMode, the only parameter with a default. Reading viewMode clears that bit: -1
    // and -3 gives -3.
    var mask = -1
    var type: String? = null
    // When viewMode is absent, this placeholder 0 is what the defaults constructor receives, and
    // the mask makes Kotlin replace it with 1.
    var viewMode: Int? = 0
    var backgroundColor: String? = null
    var sheetId: Long? = null
    var cellData: List<CellDataItem>? = null
    var columns: List<Column>? = null
    var hyperlink: Hyperlink? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        0 ->

          type = nullableStringAdapter.fromJson(reader)
        1 -> {
          // An explicit JSON null for viewMode fails here rather than falling back to the default.
          viewMode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewMode", "viewMode", reader)

          mask = mask and -3
        }

        2 ->

          backgroundColor = nullableStringAdapter.fromJson(reader)
        3 ->

          sheetId = nullableLongAdapter.fromJson(reader)
        4 -> {
          // cellData and columns are non-null and have no default. A JSON null fails here, and a
          // missing key fails after the object ends.
          cellData = listOfCellDataItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cellData", "cellData", reader)
        }

        5 -> {
          columns = listOfColumnAdapter.fromJson(reader) ?: throw Util.unexpectedNull("columns", "columns", reader)
        }

        6 ->

          hyperlink = nullableHyperlinkAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // -3 means viewMode was read, so no defaults are needed. A duplicate viewMode key only clears
    // the same bit again, and the last value read wins.
    if (mask == -3) {
      @Suppress("UNCHECKED_CAST")
      return CellLinkWidgetContent(
          type = type,
          viewMode = viewMode!!,
          backgroundColor = backgroundColor,
          sheetId = sheetId,
          cellData = cellData ?: throw Util.missingProperty("cellData", "cellData", reader),
          columns = columns ?: throw Util.missingProperty("columns", "columns", reader),
          hyperlink = hyperlink
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          CellLinkWidgetContent::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, String::class.java, Long::class.javaObjectType, List::class.java, List::class.java, Hyperlink::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The final null fills the marker slot, and mask still has bit 1 set, so viewMode's
      // placeholder is replaced by its default.
      return localConstructor.newInstance(
          type,
          viewMode,
          backgroundColor,
          sheetId,
          cellData ?: throw Util.missingProperty("cellData", "cellData", reader),
          columns ?: throw Util.missingProperty("columns", "columns", reader),
          hyperlink,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CellLinkWidgetContent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each property is written under the same JSON name that fromJson reads, so output from toJson
    // decodes back through fromJson.
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("viewMode")
    intAdapter.toJson(writer, value_.viewMode)
    writer.name("backgroundColor")
    nullableStringAdapter.toJson(writer, value_.backgroundColor)
    writer.name("sheetId")
    nullableLongAdapter.toJson(writer, value_.sheetId)
    writer.name("cellData")
    listOfCellDataItemAdapter.toJson(writer, value_.cellData)
    writer.name("columns")
    listOfColumnAdapter.toJson(writer, value_.columns)
    writer.name("hyperlink")
    nullableHyperlinkAdapter.toJson(writer, value_.hyperlink)
    writer.endObject()
  }
}
