/*
 * Converts SheetSummaryData.Summary to and from a JSON object holding one fields list. When fields
 * is present, fromJson calls the constructor directly. When fields is absent, it reflectively
 * calls a constructor that applies the Kotlin default, and caches that constructor in
 * constructorRef.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

public class SheetSummaryData_SummaryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SheetSummaryData.Summary>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fields")

  private val listOfFieldAdapter: JsonAdapter<List<SheetSummaryData.Field>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SheetSummaryData.Field::class.java),
      emptySet(), "fields")

  @Volatile
  private var constructorRef: Constructor<SheetSummaryData.Summary>? = null

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("SheetSummaryData.Summary").append(')')
  }

  public override fun fromJson(reader: JsonReader): SheetSummaryData.Summary {
    var fields: List<SheetSummaryData.Field>? = null
    // Bit mask of properties that still need their default value
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is rejected because the property is non-null. An absent key
          // instead lets the default apply.
          fields = listOfFieldAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fields",
              "fields", reader)
          // Starting from -1 (all bits set, every default pending), clearing bit 0 gives -2, which
          // marks fields as supplied.
          mask0 = -2
        }
        else -> {
          /*do nothing*/
        }
      }
    }
    reader.endObject()
    // For example, {"fields":[]} ends with mask0 = -2 and takes this path, while {} keeps -1 and
    // falls through to reflection.
    if (mask0 == -2) {
      return SheetSummaryData.Summary(
          fields = fields as List<SheetSummaryData.Field>
      )
    }
    // Concurrent first calls may each look up the constructor, and @Volatile makes the cached
    // reference visible to other threads.
    val localConstructor: Constructor<SheetSummaryData.Summary> = this.constructorRef
        ?: SheetSummaryData.Summary::class.java.getDeclaredConstructor(List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
    return localConstructor.newInstance(fields, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value_: SheetSummaryData.Summary?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fields")
    listOfFieldAdapter.toJson(writer, value_.fields)
    writer.endObject()
  }
}
