/*
 * Converts HomeNavigationData to and from JSON objects using Moshi's streaming reader and writer.
 * Field names are matched through a prebuilt options table, and each position in that table maps
 * to a branch in fromJson. Each value is handed to an adapter obtained from the Moshi instance
 * when this adapter is constructed. The five scalar fields are required and the five list fields
 * are optional. An int bit mask records which lists appeared, and that decides whether the object
 * is built with the plain constructor or with Kotlin's default-argument constructor, which is
 * looked up once by reflection and cached.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomeNavigationDataJsonAdapter(moshi: Moshi) : JsonAdapter<HomeNavigationData>() {
    /**
     * Order here is the contract with fromJson: selectName returns the position of the matched
     * name, so index 0 is id and 9 is templates. Reordering or inserting a name means renumbering
     * the when branches and their mask bits.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "name",
      "accessLevel",
      "permalink",
      "workspaceType",
      "folders",
      "reports",
      "sheets",
      "sights",
      "templates")

    /**
     * The element type is non-null, so a JSON null for id comes back as null and is turned into an
     * unexpectedNull error in fromJson rather than stored.
     */
    @JvmField
    val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, setOf(), "id")
    /**
     * One adapter serves all four string fields: name, accessLevel, permalink and workspaceType.
     */
    @JvmField
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "name")
    /**
     * Each list adapter is built from a parameterized List type, so Moshi decodes the elements
     * with the element type's adapter. A JSON null list is stored as null.
     */
    @JvmField
    val nullableListOfNullableFolderAdapter: JsonAdapter<List<HomeNavigationData.Folder?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HomeNavigationData.Folder::class.java),
        setOf(), "folders")
    @JvmField
    val nullableListOfNullableReportAdapter: JsonAdapter<List<HomeNavigationData.Report?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HomeNavigationData.Report::class.java),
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
    val nullableListOfNullableTemplateAdapter: JsonAdapter<List<HomeNavigationData.Template?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HomeNavigationData.Template::class.java),
        setOf(), "templates")

    @Volatile
    @JvmField
    var constructorRef: Constructor<HomeNavigationData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HomeNavigationData)"

    /**
     * Reads one JSON object. Every key is routed by its options index, unknown keys are skipped,
     * and a repeated key overwrites the earlier value. Required fields are checked only after the
     * whole object has been consumed.
     */
    override fun fromJson(reader: JsonReader): HomeNavigationData {
        reader.beginObject()
        var id: Long? = null
        var name: String? = null
        var accessLevel: String? = null
        var permalink: String? = null
        var workspaceType: String? = null
        var folders: List<HomeNavigationData.Folder?>? = null
        var reports: List<HomeNavigationData.Report?>? = null
        var sheets: List<HomeNavigationData.Sheet?>? = null
        var sights: List<HomeNavigationData.Sight?>? = null
        var templates: List<HomeNavigationData.Template?>? = null
        // All 32 bits start set. Reading a list key clears its bit (folders is bit 5 through
        // templates at bit 9), so the bits left set mark the lists that should take their
        // constructor defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key that is present with a JSON null value is rejected here with
                    // unexpectedNull, which differs from the missingProperty error raised later
                    // when the key never appears.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }
                2 -> {
                    accessLevel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessLevel",
                            "accessLevel", reader)
                }
                3 -> {
                    permalink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("permalink",
                            "permalink", reader)
                }
                4 -> {
                    workspaceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("workspaceType",
                            "workspaceType", reader)
                }
                5 -> {
                    folders = nullableListOfNullableFolderAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // list overrides the constructor default with null.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    reports = nullableListOfNullableReportAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    sheets = nullableListOfNullableSheetAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    sights = nullableListOfNullableSightAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    templates = nullableListOfNullableTemplateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Bits 0-4 and 10-31 stay set on every path, so this equality holds only when all five
        // list keys were read. Example: reading just folders and reports gives -1 and ~0x20 and
        // ~0x40 = 0xffffff9f, which fails the test and takes the default-argument path with bits
        // 7-9 still set.
        if (mask0 == 0xfffffc1f.toInt()) {
            // Every list value is known here, so the ordinary constructor is called directly, and
            // a missing required field still throws missingProperty naming that field.
            return HomeNavigationData(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                accessLevel = accessLevel ?: throw Util.missingProperty("accessLevel",
                        "accessLevel", reader),
                permalink = permalink ?: throw Util.missingProperty("permalink", "permalink", reader),
                workspaceType = workspaceType ?: throw Util.missingProperty("workspaceType",
                        "workspaceType", reader),
                folders = folders,
                reports = reports,
                sheets = sheets,
                sights = sights,
                templates = templates
            )
        } else {
            // Kotlin's default-argument constructor takes the ten parameters followed by an int
            // mask and a marker object. The parameter type list must match the primary
            // constructor's order exactly, or the lookup fails with NoSuchMethodException.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<HomeNavigationData> =
                this.constructorRef ?:
                HomeNavigationData::class.java.getDeclaredConstructor(Long::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        List::class.java, List::class.java, List::class.java, List::class.java,
                        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // mask0 is passed as the int mask, so each bit still set makes its list parameter use
            // the declared default, and the trailing null fills the marker slot. Required fields
            // are checked the same way as on the direct path.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                accessLevel ?: throw Util.missingProperty("accessLevel", "accessLevel", reader),
                permalink ?: throw Util.missingProperty("permalink", "permalink", reader),
                workspaceType ?: throw Util.missingProperty("workspaceType", "workspaceType",
                        reader),
                folders,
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
     * Writes every property under its JSON name in a fixed order, using the same adapters as
     * fromJson, so the output keys match the options table.
     */
    override fun toJson(writer: JsonWriter, value_: HomeNavigationData?) {
        // A null root value is refused, and callers that want null output must use the nullSafe
        // wrapper named in the message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("accessLevel")
        stringAdapter.toJson(writer, value_.accessLevel)
        writer.name("permalink")
        stringAdapter.toJson(writer, value_.permalink)
        writer.name("workspaceType")
        stringAdapter.toJson(writer, value_.workspaceType)
        // Null lists are passed straight to the list adapters, so those adapters and the writer's
        // null settings decide what is written for them.
        writer.name("folders")
        nullableListOfNullableFolderAdapter.toJson(writer, value_.folders)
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
