/*
 * Reads and writes HomeData.Workspace as a JSON object with ten fixed keys. Adapters for each
 * property type are taken from the Moshi instance once, at construction, and reused by both
 * fromJson and toJson. fromJson stores each value in a local and records in an int bitmask which
 * keys it saw. If all ten keys were seen, it calls the constructor directly. Otherwise it calls
 * Kotlin's default-arguments constructor, looked up once by reflection and cached in
 * constructorRef, so absent keys take the class's defaults. toJson writes every key in a fixed
 * order.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for [HomeData.Workspace].
 */
internal class HomeData_WorkspaceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HomeData.Workspace>() {
    /**
     * selectName returns the index of a matched name in this list, so this order must match the
     * when branches in fromJson: index 0 is accessLevel and index 9 is templates.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("accessLevel", "favorite",
            "folders", "id", "name", "permalink", "reports",
            "sheets", "sights", "templates")

    /**
     * Shared by accessLevel, name and permalink, which are all nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "accessLevel")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "favorite")

    /**
     * Builds the List<HomeData.Folder> type at runtime, because a class literal cannot carry a
     * type argument; the report, sheet, sight and template list adapters below are made the same
     * way.
     */
    private val nullableListOfNullableFolderAdapter: JsonAdapter<List<HomeData.Folder?>?> = moshi.adapter(Types.newParameterizedType(List::class.java, HomeData.Folder::class.java), emptySet(), "folders")

    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

    private val nullableListOfNullableReportAdapter: JsonAdapter<List<HomeData.Report?>?> = moshi.adapter(Types.newParameterizedType(List::class.java, HomeData.Report::class.java), emptySet(), "reports")

    private val nullableListOfNullableSheetAdapter: JsonAdapter<List<HomeData.Sheet?>?> = moshi.adapter(Types.newParameterizedType(List::class.java, HomeData.Sheet::class.java), emptySet(), "sheets")

    private val nullableListOfNullableSightAdapter: JsonAdapter<List<HomeData.Sight?>?> = moshi.adapter(Types.newParameterizedType(List::class.java, HomeData.Sight::class.java), emptySet(), "sights")

    private val nullableListOfNullableTemplateAdapter: JsonAdapter<List<HomeData.Template?>?> = moshi.adapter(Types.newParameterizedType(List::class.java, HomeData.Template::class.java), emptySet(), "templates")

    /**
     * Volatile, so a constructor found on one thread is seen by others. Concurrent first calls may
     * each do the lookup; whichever writes last is kept, and both give the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<HomeData.Workspace>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("HomeData.Workspace").append(')')
    }

    override fun fromJson(reader: JsonReader): HomeData.Workspace? {
        var accessLevel: String? = null
        var favorite: Boolean? = null
        var folders: List<HomeData.Folder?>? = null
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        var reports: List<HomeData.Report?>? = null
        var sheets: List<HomeData.Sheet?>? = null
        var sights: List<HomeData.Sight?>? = null
        var templates: List<HomeData.Template?>? = null
        // Starts with all 32 bits set, and reading option index i clears bit i. A bit still set in
        // the low ten therefore means that property was absent and should take its default. A key
        // given as JSON null still clears its bit, so an explicit null overrides the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consumes the unknown key together with its value, so extra server fields do
                    // not stop parsing.
                    reader.skipValue()
                }
                0 -> {
                    // If a key repeats, it is read again and the later value wins; clearing the
                    // same bit twice changes nothing.
                    accessLevel = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffe is all ones except bit 0, the bit for option index 0; each later
                    // branch clears the next bit up, ending with bit 9 for templates.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    favorite = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    folders = nullableListOfNullableFolderAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    permalink = nullableStringAdapter.fromJson(reader)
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
            }
        }
        reader.endObject()

        // With all ten keys read, bits 0 to 9 are clear and the rest stay set, which is
        // 0xfffffc00. Example: {"id":5,"name":"A"} clears only bits 3 and 4, giving 0xffffffe7, so
        // the else branch runs and the other eight properties take their defaults.
        return if (mask0 == 0xfffffc00.toInt()) {
            // Every property was present, so the primary constructor can be used.
            HomeData.Workspace(
                    accessLevel = accessLevel as String?,
                    favorite = favorite as Boolean?,
                    folders = folders as List<HomeData.Folder?>?,
                    id = id as Long?,
                    name = name as String?,
                    permalink = permalink as String?,
                    reports = reports as List<HomeData.Report?>?,
                    sheets = sheets as List<HomeData.Sheet?>?,
                    sights = sights as List<HomeData.Sight?>?,
                    templates = templates as List<HomeData.Template?>?
            )
        } else {
            // The lookup lists the ten property types in declaration order, then the int mask,
            // then the marker type. It must keep matching HomeData.Workspace's constructor, or
            // getDeclaredConstructor throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<HomeData.Workspace> = this.constructorRef ?:
                    HomeData.Workspace::class.java.getDeclaredConstructor(
                            String::class.java,
                            Boolean::class.javaObjectType,
                            List::class.java,
                            Long::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            List::class.java,
                            List::class.java,
                            List::class.java,
                            List::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).apply {
                        // Caches the constructor, so later calls skip the reflective lookup.
                        this@HomeData_WorkspaceJsonAdapter.constructorRef = this
                    }
            // Call the synthetic constructor with the parameters in an order
            // according to their defaults and the given mask.
            localConstructor.newInstance(
                    accessLevel,
                    favorite,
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

    override fun toJson(writer: JsonWriter, value_: HomeData.Workspace?) {
        // Null is refused here; the message tells callers to use nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All ten names are written in the same order whether or not their values are null;
        // whether a null value is actually emitted depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("accessLevel")
        nullableStringAdapter.toJson(writer, value_.accessLevel)

        writer.name("favorite")
        nullableBooleanAdapter.toJson(writer, value_.favorite)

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
