/*
 * Converts GetCollectionData to and from a JSON object, handing each property to a Moshi adapter
 * that is looked up once when the adapter is built. fromJson walks the object's keys in any order
 * and keeps each decoded value in a local. It builds the result only after the whole object is
 * consumed, so all six keys are required and none may be JSON null. toJson writes the same six
 * keys back in the fixed order id, name, permissions, solutionDetails, pages, collections.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetCollectionDataJsonAdapter(moshi: Moshi) : JsonAdapter<GetCollectionData>() {
    /**
     * A name's position in this list is its case number in fromJson, so adding or reordering a key
     * means renumbering the when branches to match.
     */
    private val options = JsonReader.Options.of("id", "name", "permissions", "solutionDetails", "pages", "collections")

    /**
     * Serves both id and name; a JSON null read through it comes back as null, which fromJson
     * turns into an error.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    private val listOfStringAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(
            List::class.java, String::class.java), emptySet(), "permissions")
    private val solutionDetailsAdapter = moshi.adapter<GetCollectionData.SolutionDetails>(GetCollectionData.SolutionDetails::class.java, emptySet(), "solutionDetails")
    /**
     * Each list entry is decoded by the adapter Moshi resolves for GetCollectionData.Page, one
     * object per element.
     */
    private val listOfPageAdapter = moshi.adapter<List<GetCollectionData.Page>>(Types.newParameterizedType(
            List::class.java, GetCollectionData.Page::class.java), emptySet(), "pages")
    private val listOfCollectionAdapter = moshi.adapter<List<GetCollectionData.Collection>>(Types.newParameterizedType(
            List::class.java, GetCollectionData.Collection::class.java), emptySet(), "collections")

    override fun toString() = "GeneratedJsonAdapter(${"GetCollectionData"})"

    /**
     * Duplicate keys overwrite, so for {"id":"a","id":"b"} the result's id is "b". A key present
     * with null fails at once with unexpectedNull naming it; a key left out fails only after
     * endObject, with missingProperty.
     */
    override fun fromJson(reader: JsonReader): GetCollectionData {
        var id: String? = null
        var name: String? = null
        var permissions: List<String>? = null
        var solutionDetails: GetCollectionData.SolutionDetails? = null
        var pages: List<GetCollectionData.Page>? = null
        var collections: List<GetCollectionData.Collection>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> permissions = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("permissions",
                        "permissions", reader)
                3 -> solutionDetails = solutionDetailsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("solutionDetails",
                        "solutionDetails", reader)
                4 -> pages = listOfPageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pages",
                        "pages", reader)
                5 -> collections = listOfCollectionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("collections",
                        "collections", reader)
                -1 -> { // Unknown name, skip it.
                    // selectName leaves a name it cannot match in place, so skipName consumes it
                    // and skipValue then discards its value however deeply nested; unknown keys
                    // are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the presence checks below, so a missing key is reported only
        // once the whole object has been read.
        reader.endObject()
        return GetCollectionData(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                permissions = permissions ?: throw Util.missingProperty("permissions", "permissions", reader),
                solutionDetails = solutionDetails ?: throw Util.missingProperty("solutionDetails", "solutionDetails", reader),
                pages = pages ?: throw Util.missingProperty("pages", "pages", reader),
                collections = collections ?: throw Util.missingProperty("collections", "collections", reader)
        )
    }

    /**
     * A null value raises NullPointerException rather than being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: GetCollectionData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to " +
                    "write nullable values.")
        }
        // Every key is written each time, in options order, whatever order fromJson accepted on
        // the way in.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("permissions")
        listOfStringAdapter.toJson(writer, value_.permissions)
        writer.name("solutionDetails")
        solutionDetailsAdapter.toJson(writer, value_.solutionDetails)
        writer.name("pages")
        listOfPageAdapter.toJson(writer, value_.pages)
        writer.name("collections")
        listOfCollectionAdapter.toJson(writer, value_.collections)
        writer.endObject()
    }
}
