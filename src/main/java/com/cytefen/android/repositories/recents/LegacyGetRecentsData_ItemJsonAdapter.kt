/*
 * Converts between JSON objects and LegacyGetRecentsData.Item using Moshi. It reads five optional
 * keys and writes all five back in a fixed order. While reading, fromJson records in a bitmask
 * which keys actually appeared. If all five appeared, it calls the primary constructor directly.
 * Otherwise it calls Kotlin's synthetic default-arguments constructor through reflection and
 * passes the mask, so each missing property takes its declared default. That reflected constructor
 * is looked up once and cached in a volatile field shared by all later calls.
 */
package com.cytefen.android.repositories.recents

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LegacyGetRecentsData_ItemJsonAdapter(moshi: Moshi): JsonAdapter<LegacyGetRecentsData.Item>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id", "openedAt", "pinned",
      "pinnedAt", "type")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "id")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "pinned")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<LegacyGetRecentsData.Item>? = null

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("LegacyGetRecentsData.Item").append(')')
    }

  override fun fromJson(reader: JsonReader): LegacyGetRecentsData.Item {
    var result0: Long? = null
    var result1: Long? = null
    var result2: Boolean? = null
    var result3: Long? = null
    var result4: String? = null
    // The mask starts as -1, with every bit set, and each key found clears its own bit. For
    // example, if only "id" and "type" arrive, the mask becomes -1 & ~1 & ~16 = -18, which leaves
    // the bits for openedAt, pinned and pinnedAt set so that those three use their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a name not listed there.
      when (reader.selectName(options)) {
        0 -> {
          result0 = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          result1 = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          result2 = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          result3 = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          result4 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        -1 -> {
          // Unknown keys are skipped together with their values, so extra server fields do not
          // break parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A mask of -32 means the low five bits are all cleared, so every key was present and no
    // defaults are needed.
    return if (mask0 == -32) {
      LegacyGetRecentsData.Item(
          id = result0,
          openedAt = result1,
          pinned = result2,
          pinnedAt = result3,
          type = result4
      )
    } else {
      // If two threads make the first call at the same time, each may do the lookup and store it;
      // later calls reuse the cached constructor.
      val localConstructorRef = this.constructorRef ?:
          LegacyGetRecentsData.Item::class.java.getDeclaredConstructor(Long::class.javaObjectType,
              Long::class.javaObjectType, Boolean::class.javaObjectType, Long::class.javaObjectType,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // The trailing null fills the DefaultConstructorMarker parameter, and mask0 tells the
      // constructor which arguments to replace with defaults.
      localConstructorRef.newInstance(
          result0,
          result1,
          result2,
          result3,
          result4,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter,
      value_: LegacyGetRecentsData.Item?) {
    // This adapter cannot write a null item itself; callers must wrap it with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("openedAt")
    nullableLongAdapter.toJson(writer, value_.openedAt)
    writer.name("pinned")
    nullableBooleanAdapter.toJson(writer, value_.pinned)
    writer.name("pinnedAt")
    nullableLongAdapter.toJson(writer, value_.pinnedAt)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
