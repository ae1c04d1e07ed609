/*
 * Converts a date form component between JSON objects and Component.Date instances with Moshi.
 * fromJson matches names against the options list, reads values through the shared field adapters,
 * and tracks in a mask which defaulted parameters were present. If all of them were present, it
 * calls the constructor directly; otherwise it uses a cached reflective constructor that applies
 * defaults. toJson writes all nine properties back in option order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Component
import com.cytefen.android.apiclientprovider.dto.FormData.DefaultValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FormData_Component_DateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Component.Date>() {
  /**
   * Index order matters: validateField is option 7, and that also matches its constructor
   * parameter position and mask bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "hidden", "defaultValue",
      "required", "label", "description", "richDescription", "validateField", "logic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "key")

  /**
   * Reads hidden, required and validateField alike.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "hidden")

  private val nullableDefaultValueAdapter: JsonAdapter<DefaultValue?> =
      moshi.adapter<DefaultValue?>(DefaultValue::class.java, emptySet(), "defaultValue")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "label")

  private val nullableListOfLogicAdapter: JsonAdapter<List<Component.Logic>?> =
      moshi.adapter<List<Component.Logic>?>(Types.newParameterizedType(List::class.java,
      Component.Logic::class.java), emptySet(), "logic")

  /**
   * Holds the defaults constructor once it has been looked up. A lookup race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Component.Date>? = null

  override fun toString(): String = "GeneratedJsonAdapter(FormData.Component.Date)"

  override fun fromJson(reader: JsonReader): Component.Date {
    var key: String? = null
    // The false starting values of hidden, required and validateField are placeholders; the
    // constructor replaces them with defaults while their bits stay set.
    var hidden: Boolean? = false
    var defaultValue: DefaultValue? = null
    var required: Boolean? = false
    var label: String? = null
    var description: String? = null
    var richDescription: String? = null
    var validateField: Boolean? = false
    var logic: List<Component.Logic>? = null
    // Bits 1, 3 and 7 track hidden, required and validateField; the other fields are never
    // defaulted here.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown names return -1 and are skipped; a duplicate name keeps the last value.
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        1 -> {
          hidden = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden", "hidden",
              reader)
          // Clears bit 1 (0x2) to mark hidden as present.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> defaultValue = nullableDefaultValueAdapter.fromJson(reader)
        3 -> {
          required = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required",
              "required", reader)
          // Clears bit 3 (0x8) to mark required as present.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> label = nullableStringAdapter.fromJson(reader)
        5 -> description = nullableStringAdapter.fromJson(reader)
        6 -> richDescription = nullableStringAdapter.fromJson(reader)
        7 -> {
          validateField = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("validateField",
              "validateField", reader)
          // Clears bit 7 (0x80) to mark validateField as present.
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> logic = nullableListOfLogicAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff75 is -1 with bits 1, 3 and 7 cleared. Example: JSON carrying only key and
    // validateField gives 0xfffffff5 & 0xffffff7f = 0xffffff75 minus nothing for bits 1 and 3,
    // i.e. 0xfffffff7f's result 0xffffff7f, which differs, so defaults fill hidden and required.
    if (mask0 == 0xffffff75.toInt()) {
      // All defaulted parameters were present. Just invoke the constructor.
      return Component.Date(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        hidden = hidden as Boolean,
        defaultValue = defaultValue,
        required = required as Boolean,
        label = label,
        description = description,
        richDescription = richDescription,
        validateField = validateField as Boolean,
        logic = logic
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<Component.Date> = this.constructorRef ?:
          Component.Date::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaPrimitiveType, DefaultValue::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, List::class.java, Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The mask tells the synthetic constructor which of the three booleans to default. The
      // trailing null fills the marker parameter. A missing key throws, because it has no default.
      return localConstructor.newInstance(
          key ?: throw Util.missingProperty("key", "key", reader),
          hidden,
          defaultValue,
          required,
          label,
          description,
          richDescription,
          validateField,
          logic,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws instead of writing JSON null; callers wanting null support wrap the
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: Component.Date?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("hidden")
    booleanAdapter.toJson(writer, value_.hidden)
    writer.name("defaultValue")
    nullableDefaultValueAdapter.toJson(writer, value_.defaultValue)
    writer.name("required")
    booleanAdapter.toJson(writer, value_.required)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("richDescription")
    nullableStringAdapter.toJson(writer, value_.richDescription)
    writer.name("validateField")
    booleanAdapter.toJson(writer, value_.validateField)
    writer.name("logic")
    nullableListOfLogicAdapter.toJson(writer, value_.logic)
    writer.endObject()
  }
}
