/*
 * Converts HomeNavigationData.Folder to and from JSON, where a folder may contain nested folders
 * along with reports, sheets, sights and templates. Keys are matched through the options table and
 * each value goes through an adapter fetched from Moshi at construction. All eight fields are
 * optional and nullable. fromJson records which keys appeared in a bit mask, then builds the
 * folder with the plain constructor when all eight were read, or through a cached default-argument
 * constructor otherwise.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeNavigationData_FolderJsonAdapter(moshi: Moshi) : JsonAdapter<HomeNavigationData.Folder>() {
    /**
     * Positions 0-7 must match the when branches and their mask bits in fromJson. The same order
     * is also the parameter order used in both constructor calls.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of(
      "folders",
      "id",
      "name",
      "permalink",
      "reports",
      "sheets",
      "sights",
      "templates")

    /**
     * Nested folders are decoded through the adapter Moshi supplies for a list of Folder, so
     * reading recurses into Folder decoding at each level of nesting.
     */
    @JvmField
    val nullableListOfNullableFolderAdapter: JsonAdapter<List<HomeNavigationData.Folder?>?>
        = moshi.adapter(Types.newParameterizedType(List::class.java, HomeNavigationData.Folder::class.java),
        setOf(), "folders")
    /**
     * Uses the boxed Long class so the adapter can return null: a JSON null id is accepted and
     * stored instead of being rejected.
     */
    @JvmField
    val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, setOf(),
        "id")
    @JvmField
    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        setOf(), "name")
    @JvmField
    val nullableListOfNullableReportAdapter: JsonAdapter<List<HomeNavigationData.Report?>?>
        = moshi.adapter(Types.newParameterizedType(List::class.java, HomeNavigationData.Report::class.java),
        setOf(), "reports")
    @JvmField
    val nullableListOfNullableSheetAdapter: JsonAdapter<List<HomeNavigationData.Sheet?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HomeNavigationData.Sheet::class.java),
        setOf(), "sheets")
    @JvmField
    val nullableListOfNullableSightAdapter: JsonAdapter<List<HomeNavigationData.Sight?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HomeNavigationData.Sight::class.java),
        setOf(), "sights")
    @JvmField
    val nullableListOfNullableTemplateAdapter: JsonAdapter<List<HomeNavigationData.Template?>?>
        = moshi.adapter(Types.newParameterizedType(List::class.java, HomeNavigationData.Template::class.java),
        setOf(), "templates")

    @Volatile
    @JvmField
    var constructorRef: Constructor<HomeNavigationData.Folder>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HomeNavigationData.Folder)"

    /**
     * No field is required, so this method never throws missingProperty or unexpectedNull itself.
     * An empty object {} yields a folder built entirely from defaults.
     */
    override fun fromJson(reader: JsonReader): HomeNavigationData.Folder {
        reader.beginObject()
        var folders: List<HomeNavigationData.Folder?>? = null
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        var reports: List<HomeNavigationData.Report?>? = null
        var sheets: List<HomeNavigationData.Sheet?>? = null
        var sights: List<HomeNavigationData.Sight?>? = null
        var templates: List<HomeNavigationData.Template?>? = null
        // Bit n stands for options index n, from folders at bit 0 to templates at bit 7. A key
        // that is read clears its bit even when its value is JSON null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    folders = nullableListOfNullableFolderAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    permalink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    reports = nullableListOfNullableReportAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    sheets = nullableListOfNullableSheetAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    sights = nullableListOfNullableSightAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    templates = nullableListOfNullableTemplateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the low eight bits ever change, so this holds exactly when all eight keys were
        // read. Example: {"id":3,"name":"A"} leaves -1 and ~0x2 and ~0x4 = 0xfffffff9, so the
        // default path runs with bits 0 and 3-7 set, and those six fields take their defaults.
        if (mask0 == 0xffffff00.toInt()) {
            return HomeNavigationData.Folder(
                folders = folders,
                id = id,
                name = name,
                permalink = permalink,
                reports = reports,
                sheets = sheets,
                sights = sights,
                templates = templates
            )
        } else {
            // id is looked up as the boxed Long type to match its nullable parameter. The types
            // must follow the constructor's parameter order, then the int mask and the marker.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<HomeNavigationData.Folder>
                = this.constructorRef ?:
                HomeNavigationData.Folder::class.java.getDeclaredConstructor(List::class.java, Long::class.javaObjectType, String::class.java, String::class.java, List::class.java, List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Fields that were not read are passed as null placeholders, but their set mask bits
            // make the constructor use the declared defaults instead of those placeholders.
            return localConstructor.newInstance(
                folders,
                id,
                name,
                permalink,
                reports,
                sheets,
                sights,
                templates,
                mask0,
                null
            )
        }
    }

    /**
     * Every field is written, null or not, in options order, and nested folders are written
     * recursively through the folder list adapter.
     */
    override fun toJson(writer: JsonWriter, value_: HomeNavigationData.Folder?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("folders")
        nullableListOfNullableFolderAdapter.toJson(writer, value_.folders)
        writer.name("id")
        nullableLongAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("permalink")
        nullableStringAdapter.toJson(writer, value_.permalink)
        writer.name("reports")
        nullableListOfNullableReportAdapter.toJson(writer, value_.reports)
        writer.name("sheets")
        nullableListOfNullableSheetAdapter.toJson(writer, value_.sheets)
        writer.name("sights")
        nullableListOfNullableSightAdapter.toJson(writer, value_.sights)
        writer.name("templates")
        nullableListOfNullableTemplateAdapter.toJson(writer, value_.templates)
        writer.endObject()
    }
}
