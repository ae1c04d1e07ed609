/*
 * Converts a divider form component between JSON objects and Component.Divider instances with
 * Moshi. Unlike the other components, key has a default here, so a missing key is never an error.
 * fromJson marks key and hidden in a mask as they are read, then picks the direct or the
 * reflective constructor. toJson writes the three properties back.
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

internal class FormData_Component_DividerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Component.Divider>() {
  /**
   * Indices 0 to 2 match both the when branches and the constructor parameter positions.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "hidden", "logic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "key")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "hidden")

  private val nullableListOfLogicAdapter: JsonAdapter<List<Component.Logic>?> =
      moshi.adapter<List<Component.Logic>?>(Types.newParameterizedType(List::class.java,
      Component.Logic::class.java), emptySet(), "logic")

  /**
   * Cached defaults constructor, shared across calls.
   */
  @Volatile
  private var constructorRef: Constructor<Component.Divider>? = null

  override fun toString(): String = "GeneratedJsonAdapter(FormData.Component.Divider)"

  override fun fromJson(reader: JsonReader): Component.Divider {
    var key: String? = null
    var hidden: Boolean? = false
    var logic: List<Component.Logic>? = null
    // Bit 0 tracks key and bit 1 tracks hidden.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
          // Clears bit 0; a JSON null key still throws instead of falling back to the default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          hidden = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden", "hidden",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // logic is untracked, so an absent one stays null.
        2 -> logic = nullableListOfLogicAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both key and hidden were read, so the casts on key and hidden cannot fail.
    // Example: JSON with only hidden leaves 0xfffffffd, and key gets its default through the
    // reflective path.
    if (mask0 == 0xfffffffc.toInt()) {
      // All defaulted parameters were present. Just invoke the constructor.
      return Component.Divider(
        key = key as String,
        hidden = hidden!!,
        logic = logic
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<Component.Divider> = this.constructorRef ?:
          Component.Divider::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaPrimitiveType, List::class.java, Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // key may still be null here; with bit 0 set, the constructor ignores it and uses the
      // default.
      return localConstructor.newInstance(
          key,
          hidden,
          logic,
          mask0,
          null
      )
    }
  }

  /**
   * Writes key, hidden and logic; a null logic follows the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: Component.Divider?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("hidden")
    booleanAdapter.toJson(writer, value_.hidden)
    writer.name("logic")
    nullableListOfLogicAdapter.toJson(writer, value_.logic)
    writer.endObject()
  }
}
