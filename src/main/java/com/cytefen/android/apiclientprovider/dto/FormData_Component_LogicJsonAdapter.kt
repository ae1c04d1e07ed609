/*
 * Maps a FormData.Component.Logic to a JSON object and back. The "type" value fills the type
 * property and the "predicate" value fills the rule property. Both values are passed to the
 * constructor directly, with no default-argument handling.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FormData_Component_LogicJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.Logic>() {
  /**
   * Index 1 is the JSON name predicate, which feeds the rule property even though the rule adapter
   * is labelled rule.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "predicate")

  private val logicTypeAdapter: JsonAdapter<FormData.Component.Logic.LogicType> =
      moshi.adapter(FormData.Component.Logic.LogicType::class.java, emptySet(), "type")

  private val nullableOperatorRuleAdapter: JsonAdapter<FormData.Component.Logic.Rule.OperatorRule?> =
      moshi.adapter(FormData.Component.Logic.Rule.OperatorRule::class.java, emptySet(),
      "rule")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("FormData.Component.Logic").append(')') }

  public override fun fromJson(reader: JsonReader): FormData.Component.Logic {
    var type: FormData.Component.Logic.LogicType? = null
    var rule: FormData.Component.Logic.Rule.OperatorRule? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // type is required: an explicit null fails here through unexpectedNull, and absence fails
        // below through missingProperty.
        0 -> type = logicTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        // A null or absent predicate leaves rule null.
        1 -> rule = nullableOperatorRuleAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormData.Component.Logic(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        rule = rule
    )
  }

  public override fun toJson(writer: JsonWriter, value_: FormData.Component.Logic?) {
    // Null cannot be written by this adapter; callers wrap it with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    logicTypeAdapter.toJson(writer, value_.type)
    // Written under predicate so that the output reads back through the same option index.
    writer.name("predicate")
    nullableOperatorRuleAdapter.toJson(writer, value_.rule)
    writer.endObject()
  }
}
