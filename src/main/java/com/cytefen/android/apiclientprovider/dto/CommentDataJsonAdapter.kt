/*
 * Reads and writes CommentData JSON objects, handing text, the three Long fields and createdBy to
 * adapters taken from the Moshi instance. fromJson collects the fields into locals and records in
 * mask0 which defaulted fields appeared. If all of them appeared, it calls the constructor
 * directly. Otherwise it calls the defaults constructor by reflection and caches that constructor
 * in constructorRef. toJson writes all five keys in a fixed order.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CommentDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CommentData>() {
  @Volatile
  private var constructorRef: Constructor<CommentData>? = null

  /**
   * The positions here fix the when branches below: 0 is text, 1 is id, 2 is modifiedAt, 3 is
   * createdBy and 4 is createdAt.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "id", "modifiedAt",
      "createdBy", "createdAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "text")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "id")

  private val nullablePersonDataAdapter: JsonAdapter<PersonData?> =
      moshi.adapter<PersonData?>(PersonData::class.java, emptySet(), "createdBy")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("CommentData").append(')')
  }

  override fun fromJson(reader: JsonReader): CommentData {
    var text: String? = null
    var id: Long? = null
    var modifiedAt: Long? = null
    var createdBy: PersonData? = null
    var createdAt: Long? = null
    // Each cleared bit marks a defaulted parameter that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        }
        1 -> {
          // A JSON null is kept and still counts as present, so the bit is cleared even though the
          // value equals the default.
          id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          modifiedAt = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          createdBy = nullablePersonDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          createdAt = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 1 to 4 (value 30) from -1 gives -31, so this holds only when all four
    // defaulted keys were read.
    if (mask0 == -31) {
      // All parameters with defaults are set, invoke the constructor directly
      return CommentData(
          text = text ?: throw Util.missingProperty("text", "text", reader),
          id = id,
          modifiedAt = modifiedAt,
          createdBy = createdBy,
          createdAt = createdAt
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<CommentData> = this.constructorRef
        ?: CommentData::class.java.getDeclaredConstructor(String::class.java,
            Long::class.javaObjectType, Long::class.javaObjectType, PersonData::class.java,
            Long::class.javaObjectType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // For example, with only text and id present, mask0 is -3, so the set bits for modifiedAt,
    // createdBy and createdAt tell the constructor to use their defaults. The trailing null fills
    // the marker parameter.
    return localConstructor.newInstance(
        text ?: throw Util.missingProperty("text", "text", reader),
        id,
        modifiedAt,
        createdBy,
        createdAt,
        mask0,
        null
    )
  }

  /**
   * Null fields go to nullValue, so whether their keys appear depends on the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: CommentData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("modifiedAt")
    nullableLongAdapter.toJson(writer, value_.modifiedAt)
    writer.name("createdBy")
    nullablePersonDataAdapter.toJson(writer, value_.createdBy)
    writer.name("createdAt")
    nullableLongAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
