/*
 * Maps a select form component, fourteen fields in all, between a JSON object and
 * FormData.Component.Select. fromJson keeps every field in a local, matches names against the
 * options table, and hands each value to a per-type adapter built from Moshi at construction. Four
 * non-null booleans may be absent, and a bit mask records which of them were read. After the
 * object closes, the mask chooses between the plain constructor and a reflectively found synthetic
 * constructor that fills in defaults, which is cached in constructorRef. toJson writes all
 * fourteen names in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FormData_Component_SelectJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Select>() {
  /**
   * Each name's position is the index that selectName returns, and fromJson's branches and mask
   * bits are keyed to it, so reordering names means changing those too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key",
      "hidden",
      "defaultValue",
      "label",
      "description",
      "richDescription",
      "options",
      "required",
      "validateField",
      "symbolType",
      "valueType",
      "multivalue",
      "validation",
      "logic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  /**
   * Shared by hidden, required, validateField and multivalue, each of which refuses a null result.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "hidden")

  private val nullableDefaultValueAdapter: JsonAdapter<FormData.DefaultValue?> =
      moshi.adapter(FormData.DefaultValue::class.java, emptySet(), "defaultValue")

  /**
   * Shared by label, description and richDescription, all of which accept null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  private val nullableListOfSelectOptionAdapter: JsonAdapter<List<FormData.Component.Select.SelectOption>?>
      = moshi.adapter(Types.newParameterizedType(List::class.java,
      FormData.Component.Select.SelectOption::class.java), emptySet(), "options")

  private val nullableSymbolTypeAdapter: JsonAdapter<FormData.SymbolType?> =
      moshi.adapter(FormData.SymbolType::class.java, emptySet(), "symbolType")

  private val nullableValueTypeAdapter: JsonAdapter<FormData.Component.Select.ValueType?> =
      moshi.adapter(FormData.Component.Select.ValueType::class.java, emptySet(), "valueType")

  private val nullableValidationAdapter: JsonAdapter<FormData.Component.Validation?> =
      moshi.adapter(FormData.Component.Validation::class.java, emptySet(), "validation")

  private val nullableListOfLogicAdapter: JsonAdapter<List<FormData.Component.Logic>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FormData.Component.Logic::class.java), emptySet(), "logic")

  @Volatile
  private var constructorRef: Constructor<FormData.Component.Select>? = null

  /**
   * 47 characters: 21 for the prefix, 25 for the type name and 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Select").append(')') }

  public override fun fromJson(reader: JsonReader): FormData.Component.Select {
    var key: String? = null
    // The false starting values of the four booleans are placeholders: an absent field leaves its
    // mask bit set, and the synthetic constructor then uses the class's own default instead.
    var hidden: Boolean? = false
    var defaultValue: FormData.DefaultValue? = null
    var label: String? = null
    var description: String? = null
    var richDescription: String? = null
    var options: List<FormData.Component.Select.SelectOption>? = null
    var required: Boolean? = false
    var validateField: Boolean? = false
    var symbolType: FormData.SymbolType? = null
    var valueType: FormData.Component.Select.ValueType? = null
    var multivalue: Boolean? = false
    var validation: FormData.Component.Validation? = null
    var logic: List<FormData.Component.Logic>? = null
    // Every bit starts set, and reading hidden, required, validateField or multivalue clears the
    // bit at that parameter's position (1, 7, 8, 11); nullable fields clear no bit.
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // this.options refers to the name table, because the local options list shadows it.
      when (reader.selectName(this.options)) {
      // key must be present and non-null: a JSON null fails here, and an absent key fails later at
      // construction.
      0 -> {
          // kotlin.String key
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
          
      }
      1 -> {
          // kotlin.Boolean hidden
          hidden = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden", "hidden",
              reader)
          mask0 = mask0 and 2.inv()
          
      }
      2 -> {
          // FormData.DefaultValue? defaultValue
          defaultValue = nullableDefaultValueAdapter.fromJson(reader)
          
      }
      3 -> {
          // kotlin.String? label
          label = nullableStringAdapter.fromJson(reader)
          
      }
      4 -> {
          // kotlin.String? description
          description = nullableStringAdapter.fromJson(reader)
          
      }
      5 -> {
          // kotlin.String? richDescription
          richDescription = nullableStringAdapter.fromJson(reader)
          
      }
      6 -> {
          // kotlin.collections.List<FormData.Component.Select.SelectOption>? options
          options = nullableListOfSelectOptionAdapter.fromJson(reader)
          
      }
      7 -> {
          // kotlin.Boolean required
          required = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required",
              "required", reader)
          mask0 = mask0 and 128.inv()
          
      }
      8 -> {
          // kotlin.Boolean validateField
          validateField = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("validateField",
              "validateField", reader)
          mask0 = mask0 and 256.inv()
          
      }
      9 -> {
          // FormData.SymbolType? symbolType
          symbolType = nullableSymbolTypeAdapter.fromJson(reader)
          
      }
      10 -> {
          // FormData.Component.Select.ValueType? valueType
          valueType = nullableValueTypeAdapter.fromJson(reader)
          
      }
      11 -> {
          // kotlin.Boolean multivalue
          multivalue = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("multivalue",
              "multivalue", reader)
          mask0 = mask0 and 2048.inv()
          
      }
      12 -> {
          // FormData.Component.Validation? validation
          validation = nullableValidationAdapter.fromJson(reader)
          
      }
      13 -> {
          // kotlin.collections.List<FormData.Component.Logic>? logic
          logic = nullableListOfLogicAdapter.fromJson(reader)
          
      }
      -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value are skipped, so the next selectName call sees a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2435 is -1 with bits 2, 128, 256 and 2048 cleared (-1 - 2434), meaning all four booleans
    // were read. Example: JSON with only key and hidden gives -1 and ~2 = -3, so the reflective
    // branch runs, and required, validateField and multivalue take their defaults.
    if (mask0 == -2435) {
      // All parameters with defaults are set, invoke the constructor directly.
      return FormData.Component.Select(
          key = key ?: throw Util.missingProperty("key", "key", reader),
          hidden = hidden!!,
          defaultValue = defaultValue,
          label = label,
          description = description,
          richDescription = richDescription,
          options = options,
          required = required!!,
          validateField = validateField!!,
          symbolType = symbolType,
          valueType = valueType,
          multivalue = multivalue!!,
          validation = validation,
          logic = logic
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
      val localConstructor: Constructor<FormData.Component.Select> =
          this.constructorRef ?: FormData.Component.Select::class.java.getDeclaredConstructor(String::class.java,
              Boolean::class.javaPrimitiveType, FormData.DefaultValue::class.java,
              String::class.java, String::class.java, String::class.java,
              List::class.java, Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, FormData.SymbolType::class.java,
              FormData.Component.Select.ValueType::class.java,
              Boolean::class.javaPrimitiveType, FormData.Component.Validation::class.java,
              List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The reflective lookup runs only while constructorRef is still null.
          this.constructorRef = it
      }
      // Arguments follow the parameter order, then mask0 as the Int telling the synthetic
      // constructor which parameters to default, then null for the marker parameter; an exception
      // thrown by the constructor arrives wrapped in InvocationTargetException.
      return localConstructor.newInstance(
          key ?: throw Util.missingProperty("key", "key", reader),
          hidden,
          defaultValue,
          label,
          description,
          richDescription,
          options,
          required,
          validateField,
          symbolType,
          valueType,
          multivalue,
          validation,
          logic,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: FormData.Component.Select?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in the options-table order and every field is written, nullable ones
    // through their nullable adapters, so a writer set to serialize nulls emits all fourteen
    // names.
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
    writer.name("validateField")
    booleanAdapter.toJson(writer, value_.validateField)
    writer.name("symbolType")
    nullableSymbolTypeAdapter.toJson(writer, value_.symbolType)
    writer.name("valueType")
    nullableValueTypeAdapter.toJson(writer, value_.valueType)
    writer.name("multivalue")
    booleanAdapter.toJson(writer, value_.multivalue)
    writer.name("validation")
    nullableValidationAdapter.toJson(writer, value_.validation)
    writer.name("logic")
    nullableListOfLogicAdapter.toJson(writer, value_.logic)
    writer.endObject()
  }
}
