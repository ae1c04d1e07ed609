/*
 * Converts SheetSummaryData.Field to and from JSON through Moshi. fromJson walks the object's
 * names and matches each against a fixed option table. It then hands the value to a per-type
 * delegate adapter, which is built from the Moshi instance at construction. A bit mask records
 * whether the defaulted options property was read, and that decides between the plain constructor
 * and the Kotlin defaults constructor. The defaults constructor is found by reflection once and
 * then cached. toJson writes all fourteen names in declaration order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SheetSummaryData_FieldJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SheetSummaryData.Field>() {
  /**
   * selectName returns a position in this table, and the when branches in fromJson are keyed to
   * those positions, so adding or reordering a name means renumbering them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("createdAt", "formula", "format",
      "id", "index", "locked", "lockedForUser", "modifiedAt", "objectValue", "options", "hyperlink",
      "symbol", "title", "type")

  /**
   * Delegates are shared by properties of the same type; this one serves createdAt, id and
   * modifiedAt.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "createdAt")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "formula")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "index")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "locked")

  private val nullableObjectValueAdapter: JsonAdapter<ObjectValue?> =
      moshi.adapter(ObjectValue::class.java, emptySet(), "objectValue")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "options")

  private val nullableHyperlinkAdapter: JsonAdapter<SheetSummaryData.Hyperlink?> = moshi.adapter(SheetSummaryData.Hyperlink::class.java,
      emptySet(), "hyperlink")

  @Volatile
  private var constructorRef: Constructor<SheetSummaryData.Field>? = null

  /**
   * The 44 is only a starting capacity for the builder.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("SheetSummaryData.Field").append(')')
    }

  override fun fromJson(reader: JsonReader): SheetSummaryData.Field? {
    var createdAt: Long? = null
    var formula: String? = null
    var format: String? = null
    var id: Long? = null
    var index: Int? = null
    var locked: Boolean? = null
    var lockedForUser: Boolean? = null
    var modifiedAt: Long? = null
    var objectValue: ObjectValue? = null
    var options: List<String>? = null
    var hyperlink: SheetSummaryData.Hyperlink? = null
    var symbol: String? = null
    var title: String? = null
    var type: String? = null
    // A set bit n means parameter n was not read and should take its default; -1 starts with every
    // bit set, and only bit 9 (options) is ever cleared.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          createdAt = this.nullableLongAdapter.fromJson(reader)
        }
        1 -> {
          formula = this.nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          format = this.nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          id = this.nullableLongAdapter.fromJson(reader)
        }
        4 -> {
          index = this.nullableIntAdapter.fromJson(reader)
        }
        5 -> {
          locked = this.nullableBooleanAdapter.fromJson(reader)
        }
        6 -> {
          lockedForUser = this.nullableBooleanAdapter.fromJson(reader)
        }
        7 -> {
          modifiedAt = this.nullableLongAdapter.fromJson(reader)
        }
        8 -> {
          objectValue = this.nullableObjectValueAdapter.fromJson(reader)
        }
        9 -> {
          // An explicit null for options is rejected rather than defaulted, because the property
          // is non-null; a missing key instead leaves bit 9 set.
          options = this.listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options_",
              "options", reader)
          // 0xfffffdff is every bit except 0x200, so this clears bit 9, which is the position of
          // options in the parameter list.
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          hyperlink = this.nullableHyperlinkAdapter.fromJson(reader)
        }
        11 -> {
          symbol = this.nullableStringAdapter.fromJson(reader)
        }
        12 -> {
          title = this.nullableStringAdapter.fromJson(reader)
        }
        13 -> {
          type = this.nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"id":5,"options":["a"]} leaves mask at 0xfffffdff and takes the direct path.
    // {"id":5} keeps mask at -1 and goes through the defaults constructor, which swaps the null
    // options for emptyList(). Other missing fields are passed as null.
    return if (mask == 0xfffffdff.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      SheetSummaryData.Field(
          createdAt = createdAt,
          formula = formula,
          format = format,
          id = id,
          index = index,
          locked = locked,
          lockedForUser = lockedForUser,
          modifiedAt = modifiedAt,
          objectValue = objectValue,
          options = options as List<String>,
          hyperlink = hyperlink,
          symbol = symbol,
          title = title,
          type = type
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          (SheetSummaryData.Field::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          String::class.java, String::class.java, Long::class.javaObjectType,
          Int::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Long::class.javaObjectType, ObjectValue::class.java, List::class.java,
          SheetSummaryData.Hyperlink::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it })
      // Arguments follow declaration order, then the mask and a null marker; the trailing Int and
      // marker types in the lookup above must match this shape, or getDeclaredConstructor throws
      // NoSuchMethodException.
      localConstructor.newInstance(
          createdAt,
          formula,
          format,
          id,
          index,
          locked,
          lockedForUser,
          modifiedAt,
          objectValue,
          options,
          hyperlink,
          symbol,
          title,
          type,
          mask,
          null
      )
    }
  }

  /**
   * A null value is refused here; callers that need nulls must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: SheetSummaryData.Field?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, including nulls; whether null pairs reach the output depends on
    // the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("createdAt")
    this.nullableLongAdapter.toJson(writer, value_.createdAt)
    writer.name("formula")
    this.nullableStringAdapter.toJson(writer, value_.formula)
    writer.name("format")
    this.nullableStringAdapter.toJson(writer, value_.format)
    writer.name("id")
    this.nullableLongAdapter.toJson(writer, value_.id)
    writer.name("index")
    this.nullableIntAdapter.toJson(writer, value_.index)
    writer.name("locked")
    this.nullableBooleanAdapter.toJson(writer, value_.locked)
    writer.name("lockedForUser")
    this.nullableBooleanAdapter.toJson(writer, value_.lockedForUser)
    writer.name("modifiedAt")
    this.nullableLongAdapter.toJson(writer, value_.modifiedAt)
    writer.name("objectValue")
    this.nullableObjectValueAdapter.toJson(writer, value_.objectValue)
    writer.name("options")
    this.listOfStringAdapter.toJson(writer, value_.options)
    writer.name("hyperlink")
    this.nullableHyperlinkAdapter.toJson(writer, value_.hyperlink)
    writer.name("symbol")
    this.nullableStringAdapter.toJson(writer, value_.symbol)
    writer.name("title")
    this.nullableStringAdapter.toJson(writer, value_.title)
    writer.name("type")
    this.nullableStringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
