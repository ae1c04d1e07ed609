/*
 * Converts between JSON objects and PortfolioProjectsData.PortfolioProject values with Moshi.
 * fromJson reads the fields in any order into local nullable variables, matching each key against
 * the options table. Once the object closes, it builds the project and raises an error for any
 * required field that was absent or null. toJson writes all ten fields in a fixed order through
 * the same per-type adapters. Those adapters are looked up from the Moshi instance once, at
 * construction, and reused on every call.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class PortfolioProjectsData_PortfolioProjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PortfolioProjectsData.PortfolioProject>() {
  /**
   * Keys in the order selectName reports them: index 0 is "name" and index 9 is
   * "currentUserCanEdit". Reordering this list means renumbering the when branches in fromJson to
   * match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "createdDate",
      "projectType", "projectLink", "ownerDisplayName", "ownerImageUrl", "ownerImageId",
      "ownerEmail", "appId", "currentUserCanEdit")

  /**
   * One adapter serves all six non-null string fields (name, projectType, projectLink,
   * ownerDisplayName, ownerEmail, appId), even though it is requested under the field name "name".
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * The Date format read and written here is whatever the Date adapter registered in the Moshi
   * instance uses.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "createdDate")

  /**
   * Serves ownerImageUrl and ownerImageId, the only two fields that may stay null, whether the key
   * is absent or its value is JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "ownerImageUrl")

  /**
   * currentUserCanEdit is required, so fromJson turns a null result from this adapter into an
   * error.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "currentUserCanEdit")

  override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("PortfolioProjectsData.PortfolioProject").append(')') }

  /**
   * The reader must be positioned at the start of an object. reader.run lets the body call reader
   * methods directly, while this@… reaches the adapter's own fields. If a key appears twice, the
   * later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): PortfolioProjectsData.PortfolioProject = reader.run {
    beginObject()
    // Each local stays null until its key is read, which is how a missing key is detected after
    // the loop.
    var name: String? = null
    var createdDate: Date? = null
    var projectType: String? = null
    var projectLink: String? = null
    var ownerDisplayName: String? = null
    var ownerImageUrl: String? = null
    var ownerImageId: String? = null
    var ownerEmail: String? = null
    var appId: String? = null
    var currentUserCanEdit: Boolean? = null
    while (hasNext()) {
      // selectName returns the key's index in options, or -1 for a name not in the table.
      when (selectName(this@PortfolioProjectsData_PortfolioProjectJsonAdapter.options)) {
        // A key present with a JSON null fails right here with unexpectedNull. An absent key is
        // reported only after the loop, as missingProperty.
        0 -> name = this@PortfolioProjectsData_PortfolioProjectJsonAdapter.stringAdapter
            .fromJson(this) ?: throw Util.unexpectedNull("name", "name", this)
        1 -> createdDate = this@PortfolioProjectsData_PortfolioProjectJsonAdapter.dateAdapter
            .fromJson(this) ?: throw Util.unexpectedNull("createdDate", "createdDate", this)
        2 -> projectType = this@PortfolioProjectsData_PortfolioProjectJsonAdapter.stringAdapter
            .fromJson(this) ?: throw Util.unexpectedNull("projectType", "projectType", this)
        3 -> projectLink = this@PortfolioProjectsData_PortfolioProjectJsonAdapter.stringAdapter
            .fromJson(this) ?: throw Util.unexpectedNull("projectLink", "projectLink", this)
        4 -> ownerDisplayName =
            this@PortfolioProjectsData_PortfolioProjectJsonAdapter.stringAdapter
            .fromJson(this) ?: throw Util.unexpectedNull("ownerDisplayName", "ownerDisplayName", this)
        // There is no null check, so a JSON null leaves the field null, the same as omitting the
        // key.
        5 -> ownerImageUrl =
            this@PortfolioProjectsData_PortfolioProjectJsonAdapter.nullableStringAdapter
            .fromJson(this)
        6 -> ownerImageId =
            this@PortfolioProjectsData_PortfolioProjectJsonAdapter.nullableStringAdapter
            .fromJson(this)
        7 -> ownerEmail = this@PortfolioProjectsData_PortfolioProjectJsonAdapter.stringAdapter
            .fromJson(this) ?: throw Util.unexpectedNull("ownerEmail", "ownerEmail", this)
        8 -> appId = this@PortfolioProjectsData_PortfolioProjectJsonAdapter.stringAdapter
            .fromJson(this) ?: throw Util.unexpectedNull("appId", "appId", this)
        9 -> currentUserCanEdit =
            this@PortfolioProjectsData_PortfolioProjectJsonAdapter.booleanAdapter
            .fromJson(this) ?: throw Util.unexpectedNull("currentUserCanEdit", "currentUserCanEdit",
            this)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          // skipValue also consumes a nested object or array, so unknown keys of any shape are
          // ignored and the reader stays aligned on the next key.
          skipValue()
        }
      }
    }
    endObject()
    // Required fields are checked in parameter order, so when several are missing the first one
    // listed is reported. For example, {"name":"A"} fails on createdDate.
    PortfolioProjectsData.PortfolioProject(
        name = name ?: throw Util.missingProperty("name", "name", this),
        createdDate = createdDate ?:
            throw Util.missingProperty("createdDate", "createdDate", this),
        projectType = projectType ?:
            throw Util.missingProperty("projectType", "projectType", this),
        projectLink = projectLink ?:
            throw Util.missingProperty("projectLink", "projectLink", this),
        ownerDisplayName = ownerDisplayName ?: throw
        Util.missingProperty("ownerDisplayName", "ownerDisplayName", this),
        ownerImageUrl = ownerImageUrl,
        ownerImageId = ownerImageId,
        ownerEmail = ownerEmail ?: throw Util.missingProperty("ownerEmail", "ownerEmail", this),
        appId = appId ?: throw Util.missingProperty("appId", "appId", this),
        currentUserCanEdit = currentUserCanEdit ?: throw Util.missingProperty("currentUserCanEdit",
            "currentUserCanEdit", this)
    )
  }

  /**
   * A null value throws instead of writing JSON null. Only an adapter wrapped with nullSafe() can
   * write nulls.
   */
  override fun toJson(writer: JsonWriter, value: PortfolioProjectsData.PortfolioProject?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, including ownerImageUrl and ownerImageId when they are null. Whether a
    // null name/value pair actually appears in the output depends on the writer's serializeNulls
    // setting.
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("createdDate")
    dateAdapter.toJson(writer, value.createdDate)
    writer.name("projectType")
    stringAdapter.toJson(writer, value.projectType)
    writer.name("projectLink")
    stringAdapter.toJson(writer, value.projectLink)
    writer.name("ownerDisplayName")
    stringAdapter.toJson(writer, value.ownerDisplayName)
    writer.name("ownerImageUrl")
    nullableStringAdapter.toJson(writer, value.ownerImageUrl)
    writer.name("ownerImageId")
    nullableStringAdapter.toJson(writer, value.ownerImageId)
    writer.name("ownerEmail")
    stringAdapter.toJson(writer, value.ownerEmail)
    writer.name("appId")
    stringAdapter.toJson(writer, value.appId)
    writer.name("currentUserCanEdit")
    booleanAdapter.toJson(writer, value.currentUserCanEdit)
    writer.endObject()
  }
}
