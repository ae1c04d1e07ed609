/*
 * Converts GetFolderData to and from a JSON object in which only id and name are required.
 * permalink, permissions and the five resource lists may be JSON null or absent, and then remain
 * null. A single list adapter serves folders, sheets, reports, sights and templates, so their
 * entries decode and encode the same way. fromJson gathers values in locals while walking keys in
 * any order and builds the instance after the object closes; toJson writes all nine keys in
 * options order.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetFolderDataJsonAdapter(moshi: Moshi) : JsonAdapter<GetFolderData>() {
    /**
     * Each name's position is its case number in fromJson; folders through templates take
     * positions 4 to 8.
     */
    private val options = JsonReader.Options.of("id", "name", "permalink", "permissions", "folders", "sheets", "reports", "sights", "templates")

    /**
     * The primitive long type is used for id; absence is still detectable because the local that
     * holds it is a nullable Long.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "permalink")
    private val nullableListOfStringAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(
            List::class.java, String::class.java), emptySet(), "permissions")
    /**
     * Shared by all five resource lists; each entry is decoded by the adapter Moshi resolves for
     * GetFolderData.Resource.
     */
    private val nullableListOfResourceAdapter = moshi.adapter<List<GetFolderData.Resource>>(Types.newParameterizedType(
            List::class.java, GetFolderData.Resource::class.java), emptySet(), "folders")

    override fun toString() = "GeneratedJsonAdapter(${"GetFolderData"})"

    override fun fromJson(reader: JsonReader): GetFolderData {
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        var permissions: List<String>? = null
        var folders: List<GetFolderData.Resource>? = null
        var sheets: List<GetFolderData.Resource>? = null
        var reports: List<GetFolderData.Resource>? = null
        var sights: List<GetFolderData.Resource>? = null
        var templates: List<GetFolderData.Resource>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null id or name fails here with unexpectedNull; the other seven keys
                // accept null without complaint.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> permalink = nullableStringAdapter.fromJson(reader)
                3 -> permissions = nullableListOfStringAdapter.fromJson(reader)
                // A present but empty array gives an empty list, which differs from the null that
                // results when the key is absent or JSON null.
                4 -> folders = nullableListOfResourceAdapter.fromJson(reader)
                5 -> sheets = nullableListOfResourceAdapter.fromJson(reader)
                6 -> reports = nullableListOfResourceAdapter.fromJson(reader)
                7 -> sights = nullableListOfResourceAdapter.fromJson(reader)
                8 -> templates = nullableListOfResourceAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only id and name can fail here; for {"id":5,"name":"A"} the result has id 5, name "A"
        // and the other seven properties null.
        return GetFolderData(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                permalink = permalink,
                permissions = permissions,
                folders = folders,
                sheets = sheets,
                reports = reports,
                sights = sights,
                templates = templates
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetFolderData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to " +
                    "write nullable values.")
        }
        // All nine keys are written, null ones through nullValue, so the writer's serializeNulls
        // setting decides whether a null permalink or list appears.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("permalink")
        nullableStringAdapter.toJson(writer, value_.permalink)
        writer.name("permissions")
        nullableListOfStringAdapter.toJson(writer, value_.permissions)
        writer.name("folders")
        nullableListOfResourceAdapter.toJson(writer, value_.folders)
        writer.name("sheets")
        nullableListOfResourceAdapter.toJson(writer, value_.sheets)
        writer.name("reports")
        nullableListOfResourceAdapter.toJson(writer, value_.reports)
        writer.name("sights")
        nullableListOfResourceAdapter.toJson(writer, value_.sights)
        writer.name("templates")
        nullableListOfResourceAdapter.toJson(writer, value_.templates)
        writer.endObject()
    }
}
