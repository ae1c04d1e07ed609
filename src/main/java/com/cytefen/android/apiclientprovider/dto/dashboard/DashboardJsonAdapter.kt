/*
 * Converts Dashboard objects to and from JSON objects with Moshi, handing each property to a
 * per-type adapter obtained once when this adapter is built. Reading collects the fields into
 * nullable locals and rejects explicit nulls and missing keys for the non-nullable properties. It
 * then builds the Dashboard either directly or, when favorite was absent, through a cached
 * reflective constructor that applies its default. Writing emits all twelve properties under the
 * same key names, in declaration order.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.dashboard.widget.Widget
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DashboardJsonAdapter(moshi: Moshi) : JsonAdapter<Dashboard>() {
  /**
   * selectName returns a key's position in this list, so this order fixes the numbering of the
   * cases in fromJson; a key not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accessLevel", "backgroundColor",
      "columnCount", "createdAt", "id", "modifiedAt", "name", "permalink", "widgets", "workspace",
      "favorite", "defaultWidgetBackgroundColor")

  /**
   * Shared by all six non-nullable String properties, each of which gets its own null check in
   * fromJson.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessLevel")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "columnCount")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "id")

  /**
   * Built from a parameterized type so that Moshi learns the element type Widget, which a plain
   * class token would lose to erasure.
   */
  private val mutableListOfWidgetAdapter: JsonAdapter<MutableList<Widget>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, Widget::class.java),
      emptySet(), "widgets")

  private val nullableWorkspaceAdapter: JsonAdapter<Workspace?> = moshi.adapter(Workspace::class.java,
      emptySet(), "workspace")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "favorite")

  /**
   * Kept apart from stringAdapter so that this property skips the null check the other String
   * fields get.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "defaultWidgetBackgroundColor")

  @Volatile
  private var constructorRef: Constructor<Dashboard>? = null

  /**
   * Capacity 31 equals the finished text's length: 21 characters for the prefix, 9 for the class
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Dashboard").append(')') }

  override fun fromJson(reader: JsonReader): Dashboard {
    var accessLevel: String? = null
    var backgroundColor: String? = null
    var columnCount: Int? = null
    var createdAt: String? = null
    var id: Long? = null
    var modifiedAt: String? = null
    var name: String? = null
    var permalink: String? = null
    var widgets: MutableList<Widget>? = null
    var workspace: Workspace? = null
    // Starts at false, the property's default, so this local is never null even when the key is
    // absent; it is typed nullable only to receive the adapter's result.
    var favorite: Boolean? = false
    var defaultWidgetBackgroundColor: String? = null
    // Bit mask for Kotlin's defaults constructor: a set bit asks it to use that parameter's
    // default, and -1 starts with every bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Each case simply reassigns its local, so when a key appears twice the later value wins.
      when (reader.selectName(options)) {
        0 -> {
          accessLevel = stringAdapter.fromJson(reader)
          if (accessLevel == null) {
            // A key that is present with a JSON null fails here, at the value's position, rather
            // than later as a missing property.
            throw Util.unexpectedNull("accessLevel", "accessLevel", reader)
          }
        }
        1 -> {
          backgroundColor = stringAdapter.fromJson(reader)
          if (backgroundColor == null) {
            throw Util.unexpectedNull("backgroundColor", "backgroundColor", reader)
          }
        }
        2 -> {
          columnCount = intAdapter.fromJson(reader)
          if (columnCount == null) {
            throw Util.unexpectedNull("columnCount", "columnCount", reader)
          }
        }
        3 -> {
          createdAt = stringAdapter.fromJson(reader)
          if (createdAt == null) {
            throw Util.unexpectedNull("createdAt", "createdAt", reader)
          }
        }
        4 -> {
          id = longAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        5 -> {
          modifiedAt = stringAdapter.fromJson(reader)
          if (modifiedAt == null) {
            throw Util.unexpectedNull("modifiedAt", "modifiedAt", reader)
          }
        }
        6 -> {
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
        }
        7 -> {
          permalink = stringAdapter.fromJson(reader)
          if (permalink == null) {
            throw Util.unexpectedNull("permalink", "permalink", reader)
          }
        }
        8 -> {
          widgets = mutableListOfWidgetAdapter.fromJson(reader)
          if (widgets == null) {
            throw Util.unexpectedNull("widgets", "widgets", reader)
          }
        }
        9 -> {
          // Nullable, so both an explicit null and an absent key leave workspace null without
          // error.
          workspace = nullableWorkspaceAdapter.fromJson(reader)
        }
        10 -> {
          favorite = booleanAdapter.fromJson(reader)
          if (favorite == null) {
            throw Util.unexpectedNull("favorite", "favorite", reader)
          }
          // Clears bit 10, the position of favorite among the constructor parameters (0x400 = 1
          // shl 10), marking it as supplied so its default is not applied.
          mask0 = mask0 and 0xFFFFFBFF.toInt()
        }
        11 -> {
          defaultWidgetBackgroundColor = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality holds only when favorite was read, because bit 10 is the only bit ever cleared; for
    // example, a payload without favorite leaves mask0 at -1 and takes the reflective branch.
    if (mask0 == 0xFFFFFBFF.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      if (accessLevel == null) {
          // A required key that never appeared keeps its null initial value and fails here, after
          // the whole object has been consumed.
          throw Util.missingProperty("accessLevel", "accessLevel", reader)
      }
      if (backgroundColor == null) {
          throw Util.missingProperty("backgroundColor", "backgroundColor", reader)
      }
      if (columnCount == null) {
          throw Util.missingProperty("columnCount", "columnCount", reader)
      }
      if (createdAt == null) {
          throw Util.missingProperty("createdAt", "createdAt", reader)
      }
      if (id == null) {
          throw Util.missingProperty("id", "id", reader)
      }
      if (modifiedAt == null) {
          throw Util.missingProperty("modifiedAt", "modifiedAt", reader)
      }
      if (name == null) {
          throw Util.missingProperty("name", "name", reader)
      }
      if (permalink == null) {
          throw Util.missingProperty("permalink", "permalink", reader)
      }
      if (widgets == null) {
          throw Util.missingProperty("widgets", "widgets", reader)
      }
      // The cast of favorite cannot fail, because a JSON null threw while reading and the initial
      // value is false.
      return Dashboard(
          accessLevel,
          backgroundColor,
          columnCount,
          createdAt,
          id,
          modifiedAt,
          name,
          permalink,
          widgets,
          workspace,
          favorite as Boolean,
          defaultWidgetBackgroundColor
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Dashboard> = this.constructorRef ?:
          Dashboard::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java,
          MutableList::class.java, Workspace::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // These are the same required-key checks as in the direct branch; they run after the
      // constructor lookup, so even a payload that fails still leaves the constructor cached.
      if (accessLevel == null) {
          throw Util.missingProperty("accessLevel", "accessLevel", reader)
      }
      if (backgroundColor == null) {
          throw Util.missingProperty("backgroundColor", "backgroundColor", reader)
      }
      if (columnCount == null) {
          throw Util.missingProperty("columnCount", "columnCount", reader)
      }
      if (createdAt == null) {
          throw Util.missingProperty("createdAt", "createdAt", reader)
      }
      if (id == null) {
          throw Util.missingProperty("id", "id", reader)
      }
      if (modifiedAt == null) {
          throw Util.missingProperty("modifiedAt", "modifiedAt", reader)
      }
      if (name == null) {
          throw Util.missingProperty("name", "name", reader)
      }
      if (permalink == null) {
          throw Util.missingProperty("permalink", "permalink", reader)
      }
      if (widgets == null) {
          throw Util.missingProperty("widgets", "widgets", reader)
      }
      // Arguments follow the declared parameter order, then mask0 and a null marker; with bit 10
      // still set, Kotlin substitutes false for favorite and ignores the value passed.
      val localInstance = localConstructor.newInstance(
          accessLevel,
          backgroundColor,
          columnCount,
          createdAt,
          id,
          modifiedAt,
          name,
          permalink,
          widgets,
          workspace,
          favorite,
          defaultWidgetBackgroundColor,
          mask0,
          null
      )
      return localInstance
    }
  }

  /**
   * Every property is written, including the nullable ones, whose adapters decide how a null
   * workspace or default widget background colour is emitted.
   */
  override fun toJson(writer: JsonWriter, value_: Dashboard?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessLevel")
    stringAdapter.toJson(writer, value_.accessLevel)
    writer.name("backgroundColor")
    stringAdapter.toJson(writer, value_.backgroundColor)
    writer.name("columnCount")
    intAdapter.toJson(writer, value_.columnCount)
    writer.name("createdAt")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("modifiedAt")
    stringAdapter.toJson(writer, value_.modifiedAt)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("permalink")
    stringAdapter.toJson(writer, value_.permalink)
    writer.name("widgets")
    mutableListOfWidgetAdapter.toJson(writer, value_.widgets)
    writer.name("workspace")
    nullableWorkspaceAdapter.toJson(writer, value_.workspace)
    writer.name("favorite")
    booleanAdapter.toJson(writer, value_.favorite)
    writer.name("defaultWidgetBackgroundColor")
    nullableStringAdapter.toJson(writer, value_.defaultWidgetBackgroundColor)
    writer.endObject()
  }
}
