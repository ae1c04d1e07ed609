/*
 * Converts a checkbox form component between JSON objects and Component.Checkbox instances with
 * Moshi. fromJson reads each known name into a local variable through the adapters held as fields,
 * and records in a bit mask which defaulted parameters it saw. It then builds the object with the
 * plain constructor, or with a cached reflective constructor that fills in defaults. toJson writes
 * every property back under the same names. Mask bits are constructor parameter positions, so the
 * argument order in both construction paths must match the class's constructor.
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

internal class FormData_Component_CheckboxJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Component.Checkbox>() {
  /**
   * selectName returns a name's index in this list, 0 for key through 9 for logic, and the when
   * branches in fromJson rely on those indices.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "hidden", "defaultValue",
      "required", "label", "description", "richDescription", "captionLocation", "checkboxType",
      "logic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "key")

  /**
   * One adapter serves both hidden and required; the trailing name only labels the lookup.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "hidden")

  private val nullableDefaultValueAdapter: JsonAdapter<DefaultValue?> =
      moshi.adapter<DefaultValue?>(DefaultValue::class.java, emptySet(), "defaultValue")

  /**
   * Shared by label, description and richDescription, which may all be null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "label")

  private val locationAdapter: JsonAdapter<Component.Checkbox.Location> =
      moshi.adapter<Component.Checkbox.Location>(Component.Checkbox.Location::class.java, emptySet(),
      "captionLocation")

  private val typeAdapter: JsonAdapter<Component.Checkbox.Type> =
      moshi.adapter<Component.Checkbox.Type>(Component.Checkbox.Type::class.java, emptySet(),
      "checkboxType")

  private val nullableListOfLogicAdapter: JsonAdapter<List<Component.Logic>?> =
      moshi.adapter<List<Component.Logic>?>(Types.newParameterizedType(List::class.java,
      Component.Logic::class.java), emptySet(), "logic")

  /**
   * Caches the synthetic defaults constructor after the first lookup. Concurrent first calls may
   * each look it up and store an equivalent constructor, and volatile makes a stored one visible
   * to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<Component.Checkbox>? = null

  override fun toString(): String = "GeneratedJsonAdapter(FormData.Component.Checkbox)"

  override fun fromJson(reader: JsonReader): Component.Checkbox {
    var key: String? = null
    // hidden and required start as false placeholders; while their mask bit stays set, the
    // synthetic constructor ignores the passed value and uses the declared default.
    var hidden: Boolean? = false
    var defaultValue: DefaultValue? = null
    var required: Boolean? = false
    var label: String? = null
    var description: String? = null
    var richDescription: String? = null
    var captionLocation: Component.Checkbox.Location? = null
    var checkboxType: Component.Checkbox.Type? = null
    var logic: List<Component.Logic>? = null
    // All bits start set, and a bit is cleared when the defaulted parameter at that position is
    // read. Only hidden (bit 1) and required (bit 3) are tracked.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated name overwrites the earlier value. An explicit JSON null for a non-null field
      // throws a JsonDataException through unexpectedNull.
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        1 -> {
          hidden = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden", "hidden",
              reader)
          // Clears bit 1 (value 0x2) to mark hidden as present.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // Nullable fields have no mask bit, so an absent one is passed as null.
        2 -> defaultValue = nullableDefaultValueAdapter.fromJson(reader)
        3 -> {
          required = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required",
              "required", reader)
          // Clears bit 3 (value 0x8) to mark required as present.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> label = nullableStringAdapter.fromJson(reader)
        5 -> description = nullableStringAdapter.fromJson(reader)
        6 -> richDescription = nullableStringAdapter.fromJson(reader)
        7 -> captionLocation = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "captionLocation", "captionLocation", reader)
        8 -> checkboxType = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checkboxType",
            "checkboxType", reader)
        9 -> logic = nullableListOfLogicAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff5 is -1 with bits 1 and 3 cleared, so this branch runs only when both hidden and
    // required were read. Example: JSON with hidden but no required leaves 0xfffffffd, so the
    // reflective branch runs and required takes its default.
    if (mask0 == 0xfffffff5.toInt()) {
      // All defaulted parameters were present. Just invoke the constructor.
      return Component.Checkbox(
        key = key ?: throw Util.missingProperty("key", "key", reader),
        hidden = hidden as Boolean,
        defaultValue = defaultValue,
        required = required as Boolean,
        label = label,
        description = description,
        richDescription = richDescription,
        captionLocation = captionLocation ?: throw Util.missingProperty("captionLocation",
            "captionLocation", reader),
        checkboxType = checkboxType ?: throw Util.missingProperty("checkboxType", "checkboxType",
            reader),
        logic = logic
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<Component.Checkbox> = this.constructorRef ?:
          Component.Checkbox::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaPrimitiveType, DefaultValue::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java,
          Component.Checkbox.Location::class.java, Component.Checkbox.Type::class.java,
          List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the parameter order, then the mask, then null for the marker parameter. A
      // missing key, captionLocation or checkboxType still throws, because none of them has a
      // default.
      return localConstructor.newInstance(
          key ?: throw Util.missingProperty("key", "key", reader),
          hidden,
          defaultValue,
          required,
          label,
          description,
          richDescription,
          captionLocation ?: throw Util.missingProperty("captionLocation", "captionLocation",
              reader),
          checkboxType ?: throw Util.missingProperty("checkboxType", "checkboxType", reader),
          logic,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all ten properties in the same order as the options list.
   */
  override fun toJson(writer: JsonWriter, value_: Component.Checkbox?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Whether null-valued fields appear in the output depends on the writer's serializeNulls
    // setting.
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
    writer.name("captionLocation")
    locationAdapter.toJson(writer, value_.captionLocation)
    writer.name("checkboxType")
    typeAdapter.toJson(writer, value_.checkboxType)
    writer.name("logic")
    nullableListOfLogicAdapter.toJson(writer, value_.logic)
    writer.endObject()
  }
}
