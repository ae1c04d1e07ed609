/*
 * Reads and writes a FormData.Component.EmailReceipt as a JSON object with the names key, hidden
 * and logic, using one Moshi adapter per value type, each fetched once when the adapter is built.
 * fromJson gathers values into locals while a bitmask records which defaulted properties were
 * present. It then calls either the plain constructor or a reflected default-argument constructor,
 * which is cached in constructorRef. toJson writes the three names in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FormData_Component_EmailReceiptJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormData.Component.EmailReceipt>() {
  /**
   * Position in this list is what selectName returns: 0 for key, 1 for hidden, 2 for logic, and -1
   * for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "hidden", "logic")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hidden")

  private val nullableListOfLogicAdapter: JsonAdapter<List<FormData.Component.Logic>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FormData.Component.Logic::class.java),
      emptySet(), "logic")

  /**
   * Volatile so that a constructor looked up on one thread is seen by others; two threads on their
   * first call may each look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<FormData.Component.EmailReceipt>? = null

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("FormData.Component.EmailReceipt").append(')')
      }

  public override fun fromJson(reader: JsonReader): FormData.Component.EmailReceipt {
    var key: String? = null
    var hidden: Boolean? = false
    var logic: List<FormData.Component.Logic>? = null
    // Each set bit tells the default-argument constructor to use that parameter's default. Bit 0
    // is key and bit 1 is hidden, and each is cleared when its value is read. Starting at -1 sets
    // every bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null fails here through unexpectedNull rather than being stored; a
            // repeated name overwrites the earlier value.
            key = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("key", "key", reader)
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            hidden = booleanAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("hidden", "hidden", reader)
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> logic = nullableListOfLogicAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both bits cleared (-1 and 0xfffffffe and 0xfffffffd gives 0xfffffffc) means key and hidden
    // were both present, so the plain constructor can take them as read.
    if (mask0 == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST") val _result = FormData.Component.EmailReceipt(
          key as String, hidden!!,
          logic
      )
      return _result
    } else {
      // Reached when key or hidden was absent. The mask goes in as the Int argument and the
      // trailing null fills the marker slot, so the constructor substitutes the default for each
      // bit still set; for an empty object the mask stays -1.
      val localConstructor: Constructor<FormData.Component.EmailReceipt> =
          this.constructorRef ?: FormData.Component.EmailReceipt::class.java.getDeclaredConstructor(String::class.java,
          kotlin.Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      val _result = localConstructor.newInstance(key, hidden, logic, mask0, null)
      return _result
    }
  }

  public override fun toJson(writer: JsonWriter, value_: FormData.Component.EmailReceipt?) {
    // Null cannot be written by this adapter; callers wrap it with nullSafe() to allow null
    // values.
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
