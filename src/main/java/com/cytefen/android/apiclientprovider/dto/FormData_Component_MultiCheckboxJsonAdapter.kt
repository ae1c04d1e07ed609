/*
 * Converts the MultiCheckbox form component to and from a JSON object with Moshi. Each property
 * goes through an adapter that is fetched from the Moshi instance once, at construction. fromJson
 * accepts names in any order, keeps the last value when a name repeats and skips unknown names. It
 * also records in a bitmask whether hidden and required were present, and that mask decides
 * between the primary constructor and the Kotlin defaults constructor, which is found by
 * reflection and cached. toJson writes all nine properties in a fixed order.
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

class FormData_Component_MultiCheckboxJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.MultiCheckbox>() {
  /**
   * selectName returns a name's position in this list, so reordering or inserting a name means the
   * matching when branches in fromJson must move with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "hidden", "defaultValue",
      "label", "description", "richDescription", "options", "required", "logic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hidden")

  private val nullableDefaultValueAdapter: JsonAdapter<FormData.DefaultValue?> =
      moshi.adapter(FormData.DefaultValue::class.java, emptySet(), "defaultValue")

  /**
   * This one instance serves label, description and richDescription; the "label" argument only
   * names the lookup.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  private val nullableListOfSelectOptionAdapter:
      JsonAdapter<List<Component.MultiCheckbox.SelectOption>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Component.MultiCheckbox.SelectOption::class.java), emptySet(), "options")

  private val nullableListOfLogicAdapter: JsonAdapter<List<Component.Logic>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Component.Logic::class.java),
      emptySet(), "logic")

  @Volatile
  private var constructorRef: Constructor<Component.MultiCheckbox>? = null

  /**
   * Capacity 54 is the exact length: 21 for the prefix, 32 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("FormData.Component.MultiCheckbox").append(')')
    }

  override fun fromJson(reader: JsonReader): Component.MultiCheckbox {
    // A cleared bit marks a defaulted parameter that was present in the JSON
    var i: Int = -1

    // If required is absent, its bit stays set, so the defaults constructor ignores this
    // placeholder false and applies the declared default; hidden__ below works the same way with
    // bit 1.
    var required__ = false

    reader.beginObject()
    var key__: String? = null
    var hidden__ = false
    var defaultValue__: FormData.DefaultValue? = null
    var label__: String? = null
    var description__: String? = null
    var richDescription__: String? = null
    var options__: List<Component.MultiCheckbox.SelectOption>? = null
    var logic__: List<Component.Logic>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for key fails at once, while an absent key only fails later, when the
          // constructor argument is built after endObject.
          key__ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        1 -> {
          hidden__ = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden", "hidden",
              reader)
          // -1 and 0xfffffffd leaves every bit set except bit 1, the one for hidden.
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
          options__ = nullableListOfSelectOptionAdapter.fromJson(reader)
        }
        7 -> {
          required__ = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required", "required", reader)
          // Clears bit 7, the eighth constructor parameter.
          i = i and 0xffffff7f.toInt()
        }
        8 -> {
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
    if (i ==  0xffffff7d.toInt()) {
      return Component.MultiCheckbox(key__ ?: throw Util.missingProperty("key", "key", reader),
          hidden__, defaultValue__, label__, description__, richDescription__, options__,
          required__, logic__)
    } else {
      val localConstructor: Constructor<Component.MultiCheckbox> =
          this.constructorRef ?: Component.MultiCheckbox::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType, FormData.DefaultValue::class.java, String::class.java, String::class.java, String::class.java, List::class.java, Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The mask i comes after the nine values, and null fills the marker slot.
      return localConstructor.newInstance(
          key__ ?: throw Util.missingProperty("key", "key", reader),
          hidden__,
          defaultValue__,
          label__,
          description__,
          richDescription__,
          options__,
          required__,
          logic__,
          i,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Component.MultiCheckbox?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The names are written in the same order as the options list; null values are passed to the
    // nullable adapters, and whether their names then appear depends on the writer's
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
    nullableListOfSelectOptionAdapter.toJson(writer, value_.options)
    writer.name("required")
    booleanAdapter.toJson(writer, value_.required)
    writer.name("logic")
    nullableListOfLogicAdapter.toJson(writer, value_.logic)
    writer.endObject()
  }
}
