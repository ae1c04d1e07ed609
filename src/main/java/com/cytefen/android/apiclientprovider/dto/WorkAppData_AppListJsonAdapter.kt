/*
 * Reads and writes WorkAppData.AppList, a JSON object with one "apps" array of App values. Because
 * the AppList constructor has a default for apps, fromJson records in a bit mask whether apps was
 * read. It calls the constructor directly when apps is present, and otherwise calls the synthetic
 * defaults constructor through reflection, caching that constructor in a field.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class WorkAppData_AppListJsonAdapter(moshi: Moshi) : JsonAdapter<WorkAppData.AppList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("apps")

  private val listOfAppAdapter: JsonAdapter<List<WorkAppData.App>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WorkAppData.App::class.java),
      emptySet(), "apps")

  @Volatile
  private var constructorRef: Constructor<WorkAppData.AppList>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("WorkAppData.AppList").append(')') }

  override fun fromJson(reader: JsonReader): WorkAppData.AppList {
    var apps: List<WorkAppData.App>? = null
    // -1 sets every bit of the mask. A set bit 0 means apps was not supplied and should take its
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            apps = listOfAppAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("apps", "apps", reader)
            // Clearing bit 0 turns -1 into 0xfffffffe (-2). This happens only after apps has been
            // assigned a non-null list.
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This equality holds exactly when "apps" was read, so apps!! below cannot be null.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WorkAppData.AppList(
          apps = apps!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructorRef = this.constructorRef ?:
          WorkAppData.AppList::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      // Example: for {} the mask stays -1 and apps stays null. The constructor sees bit 0 set and
      // uses the default for apps instead of the null argument.
      return localConstructorRef.newInstance(
          apps,
          mask0,
          null)
    }
  }

  /**
   * Only "apps" is written, so a round trip of a defaulted AppList emits its default list
   * explicitly.
   */
  override fun toJson(writer: JsonWriter, value_: WorkAppData.AppList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apps")
    listOfAppAdapter.toJson(writer, value_.apps)
    writer.endObject()
  }
}
