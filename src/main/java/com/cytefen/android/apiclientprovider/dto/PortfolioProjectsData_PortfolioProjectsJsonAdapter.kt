/*
 * Converts between JSON and PortfolioProjectsData.PortfolioProjects, which holds a list of
 * projects plus an optional nextToken. fromJson records in a bitmask which of the two keys
 * appeared. When both did, it calls the constructor directly. Otherwise it calls a constructor
 * found by reflection and passes it the mask, so the class's default values fill the absent
 * parameters. That reflected constructor is cached in a volatile field shared by all calls.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PortfolioProjectsData_PortfolioProjectsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PortfolioProjectsData.PortfolioProjects>() {
  private val options: JsonReader.Options = JsonReader.Options.of("projects", "nextToken")

  /**
   * Converts the whole projects array; each element goes through whatever PortfolioProject adapter
   * Moshi resolves for the element type.
   */
  private val listOfPortfolioProjectAdapter: JsonAdapter<List<PortfolioProjectsData.PortfolioProject>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      PortfolioProjectsData.PortfolioProject::class.java), emptySet(), "projects")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nextToken")

  /**
   * Filled on the first reflective lookup and then reused. It is volatile so other threads see the
   * cached value. Two threads racing here only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PortfolioProjectsData.PortfolioProjects>? = null

  override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("PortfolioProjectsData.PortfolioProjects")
      .append(')') }

  override fun fromJson(reader: JsonReader): PortfolioProjectsData.PortfolioProjects = reader.run {
    // Starts as -1, with all bits set. Bit 0 stands for projects and bit 1 for nextToken; a bit is
    // cleared when its key is read.
    var mask0 = -1
    beginObject()
    var projects: List<PortfolioProjectsData.PortfolioProject>? = null
    var nextToken: String? = null
    while (hasNext()) {
      when (selectName(this@PortfolioProjectsData_PortfolioProjectsJsonAdapter.options)) {
        0 -> {
          projects =
              this@PortfolioProjectsData_PortfolioProjectsJsonAdapter.listOfPortfolioProjectAdapter
              .fromJson(this) ?: throw Util.unexpectedNull("projects", "projects", this)
          // Clears bit 0. This runs only after a non-null list was assigned.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          nextToken =
              this@PortfolioProjectsData_PortfolioProjectsJsonAdapter.nullableStringAdapter
              .fromJson(this)
          // Even a JSON null nextToken clears bit 1, so an explicit null counts as supplied and
          // overrides any default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // Example: with both keys present, -1 and 0xfffffffe and 0xfffffffd gives 0xfffffffc, so the
    // direct path runs. With only "projects" present, the mask is 0xfffffffe, so the reflective
    // path runs with bit 1 set and nextToken takes its default.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      PortfolioProjectsData.PortfolioProjects(
          projects = projects as List<PortfolioProjectsData.PortfolioProject>,
          nextToken = nextToken
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<PortfolioProjectsData.PortfolioProjects> =
          this@PortfolioProjectsData_PortfolioProjectsJsonAdapter.constructorRef ?:
          PortfolioProjectsData.PortfolioProjects::class.java.getDeclaredConstructor(
          List::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@PortfolioProjectsData_PortfolioProjectsJsonAdapter.constructorRef = it }
      // When the projects key was absent, null is passed for it. Its bit is still set in the mask,
      // so the constructor's default is used in its place.
      localConstructor.newInstance(
          projects,
          nextToken,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PortfolioProjectsData.PortfolioProjects?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are always written, including a null nextToken, subject to the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("projects")
    listOfPortfolioProjectAdapter.toJson(writer, value.projects)
    writer.name("nextToken")
    nullableStringAdapter.toJson(writer, value.nextToken)
    writer.endObject()
  }
}
