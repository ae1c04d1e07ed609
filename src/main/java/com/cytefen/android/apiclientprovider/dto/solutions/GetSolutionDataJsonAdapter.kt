/*
 * Converts between a JSON object and GetSolutionData using Moshi's streaming reader and writer.
 * fromJson matches each key against a fixed name table and hands the value to a per-type adapter
 * that is looked up once, when this adapter is built. It holds each value in a local until the
 * object closes, and only then builds the data object, so a missing key is reported after the
 * whole object has been read. toJson writes all ten keys in the same fixed order through the same
 * adapters. Every field except collections must be present and non-null.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetSolutionDataJsonAdapter(moshi: Moshi) : JsonAdapter<GetSolutionData>() {
    /**
     * A name's position in this table is the index selectName returns, so the numbered when
     * branches in fromJson depend on this order. Inserting or reordering a name here without
     * renumbering those branches would send values to the wrong field.
     */
    private val options = JsonReader.Options.of("id", "name", "permalink", "permissions",
            "folders", "collections", "sights", "reports", "sheets", "templates")

    /**
     * Each element adapter is resolved from the Moshi instance once per adapter instance and
     * reused on every read and write.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "id")
    /**
     * The same string adapter serves both name and permalink.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    private val listOfStringAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(
            List::class.java, String::class.java), emptySet(), "permissions")
    private val listOfFolderAdapter = moshi.adapter<List<GetSolutionData.Folder>>(
            Types.newParameterizedType(List::class.java, GetSolutionData.Folder::class.java),
            emptySet(), "folders")
    /**
     * Unlike every other field, collections is never checked for null, so whatever this adapter
     * returns, including null, is stored as is.
     */
    private val nullableListOfCollectionAdapter =
            moshi.adapter<List<GetSolutionData.Collection>>(Types.newParameterizedType(
                    List::class.java, GetSolutionData.Collection::class.java), emptySet(),
                    "collections")
    private val listOfDashboardAdapter = moshi.adapter<List<GetSolutionData.Dashboard>>(
            Types.newParameterizedType(List::class.java,
                    GetSolutionData.Dashboard::class.java), emptySet(), "sights")
    private val listOfReportAdapter = moshi.adapter<List<GetSolutionData.Report>>(
            Types.newParameterizedType(List::class.java, GetSolutionData.Report::class.java),
            emptySet(), "reports")
    private val listOfSheetAdapter = moshi.adapter<List<GetSolutionData.Sheet>>(
            Types.newParameterizedType(List::class.java, GetSolutionData.Sheet::class.java),
            emptySet(), "sheets")
    private val listOfTemplateAdapter = moshi.adapter<List<GetSolutionData.Template>>(
            Types.newParameterizedType(List::class.java, GetSolutionData.Template::class.java),
            emptySet(), "templates")

    override fun toString() = "GeneratedJsonAdapter(${"GetSolutionData"})"

    /**
     * Reads exactly one JSON object. Example: {"id":7,"name":"a"} throws a missing-property error
     * for permalink, because the constructor arguments below are checked in order and permalink is
     * the first absent one. If a key appears twice, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): GetSolutionData {
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        var permissions: List<String>? = null
        var folders: List<GetSolutionData.Folder>? = null
        var collections: List<GetSolutionData.Collection>? = null
        var sights: List<GetSolutionData.Dashboard>? = null
        var reports: List<GetSolutionData.Report>? = null
        var sheets: List<GetSolutionData.Sheet>? = null
        var templates: List<GetSolutionData.Template>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null on a required key fails at once with the key's name in the error,
                // rather than being treated like an absent key.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> permalink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "permalink", "permalink", reader)
                3 -> permissions = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("permissions", "permissions", reader)
                4 -> folders = listOfFolderAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("folders", "folders", reader)
                // There is no null check here, so an explicit null leaves collections null, the
                // same as omitting the key.
                5 -> collections = nullableListOfCollectionAdapter.fromJson(reader)
                6 -> sights = listOfDashboardAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sights", "sights", reader)
                7 -> reports = listOfReportAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("reports", "reports", reader)
                8 -> sheets = listOfSheetAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sheets", "sheets", reader)
                9 -> templates = listOfTemplateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("templates", "templates", reader)
                -1 -> { // Unknown name, skip it.
                    // When selectName returns -1 it consumes no name, so the name must be skipped
                    // before its value. skipValue also passes over any nested array or object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Closing the object here leaves the reader just past it for the caller.
        reader.endObject()
        // Required locals are checked only after the whole object is read, so an absent key is
        // reported as a missing property rather than an unexpected null.
        return GetSolutionData(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name",
                        reader),
                permalink = permalink ?: throw Util.missingProperty("permalink",
                        "permalink", reader),
                permissions = permissions ?: throw Util.missingProperty("permissions",
                        "permissions", reader),
                folders = folders ?: throw Util.missingProperty("folders", "folders",
                        reader),
                collections = collections,
                sights = sights ?: throw Util.missingProperty("sights", "sights",
                        reader),
                reports = reports ?: throw Util.missingProperty("reports", "reports",
                        reader),
                sheets = sheets ?: throw Util.missingProperty("sheets", "sheets",
                        reader),
                templates = templates ?: throw Util.missingProperty("templates",
                        "templates", reader)
        )
    }

    /**
     * Writes the keys in the same order as the name table and always emits the collections key. A
     * null value_ is rejected instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: GetSolutionData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("permalink")
        stringAdapter.toJson(writer, value_.permalink)
        writer.name("permissions")
        listOfStringAdapter.toJson(writer, value_.permissions)
        writer.name("folders")
        listOfFolderAdapter.toJson(writer, value_.folders)
        writer.name("collections")
        nullableListOfCollectionAdapter.toJson(writer, value_.collections)
        writer.name("sights")
        listOfDashboardAdapter.toJson(writer, value_.sights)
        writer.name("reports")
        listOfReportAdapter.toJson(writer, value_.reports)
        writer.name("sheets")
        listOfSheetAdapter.toJson(writer, value_.sheets)
        writer.name("templates")
        listOfTemplateAdapter.toJson(writer, value_.templates)
        writer.endObject()
    }
}
