/*
 * Converts the Radio form component to and from a JSON object with Moshi, using property adapters
 * fetched once from the Moshi instance. fromJson accepts names in any order, keeps the last value
 * when a name repeats and skips unknown names. It tracks in a bitmask whether hidden, required and
 * validateField appeared. Only when all three did does it call the primary constructor; otherwise
 * it calls the reflective defaults constructor cached in constructorRef. key and options must be
 * present and non-null, while the other object-typed fields may be null or missing. toJson writes
 * all twelve properties in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.dto.FormData.Component
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormData_Component_RadioJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Radio>() {
  /**
   * selectName returns a name's position in this list, so validateField is index 8 and logic is
   * 11, and the when branches in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "hidden", "defaultValue",
      "label", "description", "richDescription", "options", "required", "validateField",
      "symbolType", "valueType", "logic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hidden")

  private val nullableDefaultValueAdapter: JsonAdapter<FormData.DefaultValue?> =
      moshi.adapter(FormData.DefaultValue::class.java, emptySet(), "defaultValue")

  /**
   * This one instance serves label, description and richDescription.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  /**
   * This adapter is not nullable because options is required: a JSON null and an absent name both
   * end in an exception.
   */
  private val listOfRadioOptionAdapter: JsonAdapter<List<Component.Radio.RadioOption>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Component.Radio.RadioOption::class.java), emptySet(), "options")

  private val nullableSymbolTypeAdapter: JsonAdapter<FormData.SymbolType?> =
      moshi.adapter(FormData.SymbolType::class.java, emptySet(), "symbolType")

  private val nullableValueTypeAdapter: JsonAdapter<Component.Radio.ValueType?> =
      moshi.adapter(Component.Radio.ValueType::class.java, emptySet(), "valueType")

  private val nullableListOfLogicAdapter: JsonAdapter<List<Component.Logic>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Component.Logic::class.java),
      emptySet(), "logic")

  /**
   * The defaults constructor is looked up once and reused; two threads racing here just store
   * equivalent constructors.
   */
  @Volatile
  private var constructorRef: Constructor<Component.Radio>? = null

  /**
   * 46 is 21 for the prefix, 24 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Radio").append(')')
    }

  override fun fromJson(reader: JsonReader): Component.Radio {
    // A cleared bit marks a defaulted parameter that was present in the JSON
    var i: Int = -1

    var required__ = false

    // Like required__ and hidden__, this placeholder is ignored by the defaults constructor
    // whenever its bit is still set.
    var validateField__ = false

    reader.beginObject()
    var key__: String? = null
    var hidden__ = false
    var defaultValue__: FormData.DefaultValue? = null
    var label__: String? = null
    var description__: String? = null
    var richDescription__: String? = null
    var options__: List<Component.Radio.RadioOption>? = null
    var symbolType__: FormData.SymbolType? = null
    var valueType__: Component.Radio.ValueType? = null
    var logic__: List<Component.Logic>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key__ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        1 -> {
          hidden__ = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden",
              "hidden", reader)
          i = i and 0xfffffffd.toInt()
        }
        2 -> {
          defaultValue__ = nullableDefaultValueAdapter.fromJson(reader)
        }
        3 -> {
          label__ = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          description__ = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          richDescription__ = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          // Error messages report the property as options_, although the JSON name is options.
          options__ = listOfRadioOptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options_", "options", reader)
        }
        7 -> {
          required__ = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required", "required", reader)
          i = i and 0xffffff7f.toInt()
        }
        8 -> {
          validateField__ = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("validateField", "validateField",
              reader)
          // Clears bit 8, the ninth constructor parameter.
          i = i and 0xfffffeff.toInt()
        }
        9 -> {
          symbolType__ = nullableSymbolTypeAdapter.fromJson(reader)
        }
        10 -> {
          valueType__ = nullableValueTypeAdapter.fromJson(reader)
        }
        11 -> {
          logic__ = nullableListOfLogicAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All defaulted parameters were present, so the primary constructor can be used
    if (i ==  0xfffffe7d.toInt()) {
      return Component.Radio(key__ ?: throw Util.missingProperty("key", "key", reader),
          hidden__, defaultValue__, label__, description__, richDescription__, options__ ?: throw Util.missingProperty("options_", "options", reader),
          required__, validateField__, symbolType__, valueType__, logic__)
    } else {
      val localConstructor: Constructor<Component.Radio> =
          this.constructorRef ?: Component.Radio::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType, FormData.DefaultValue::class.java, String::class.java, String::class.java, String::class.java, List::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, FormData.SymbolType::class.java, Component.Radio.ValueType::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The mask i follows the twelve values, and null fills the marker slot.
      return localConstructor.newInstance(
          key__ ?: throw Util.missingProperty("key", "key", reader),
          hidden__,
          defaultValue__,
          label__,
          description__,
          richDescription__,
          options__ ?: throw Util.missingProperty("options_", "options", reader),
          required__,
          validateField__,
          symbolType__,
          valueType__,
          logic__,
          i,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Component.Radio?) {
    // A null value throws instead of writing JSON null; wrapping the adapter in nullSafe() handles
    // that case before this method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The names follow the options list order; nullable values such as symbolType, valueType or
    // logic may be null, and whether their names then appear depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("hidden")
    booleanAdapter.toJson(writer, value_.hidden)
    writer.name("defaultValue")
    nullableDefaultValueAdapter.toJson(writer, value_.defaultValue)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("richDescription")
    nullableStringAdapter.toJson(writer, value_.richDescription)
    writer.name("options")
    listOfRadioOptionAdapter.toJson(writer, value_.options)
    writer.name("required")
    booleanAdapter.toJson(writer, value_.required)
    writer.name("validateField")
    booleanAdapter.toJson(writer, value_.validateField)
    writer.name("symbolType")
    nullableSymbolTypeAdapter.toJson(writer, value_.symbolType)
    writer.name("valueType")
    nullableValueTypeAdapter.toJson(writer, value_.valueType)
    writer.name("logic")
    nullableListOfLogicAdapter.toJson(writer, value_.logic)
    writer.endObject()
  }
}
