/*
 * Converts between a JSON object and GetSolutionData.Collection with the same flow as the parent
 * adapter. Keys are matched against a fixed name table, values are parsed into locals, and the
 * object is built only after its closing brace. All four fields are required and non-null, and a
 * single string adapter handles id, name and solutionId. toJson emits the four keys in table
 * order.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetSolutionData_CollectionJsonAdapter(moshi: Moshi) : JsonAdapter<GetSolutionData.Collection>() {
    /**
     * The when indexes in fromJson follow this order: id is 0, name 1, permissions 2 and
     * solutionId 3.
     */
    private val options = JsonReader.Options.of("id", "name", "permissions", "solutionId")

    /**
     * Shared by id, name and solutionId, since all three are strings here, whereas the id in the
     * parent, dashboard and folder adapters is read as a long.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    private val listOfStringAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(
            List::class.java, String::class.java), emptySet(), "permissions")

    override fun toString() = "GeneratedJsonAdapter(${"GetSolutionData.Collection"})"

    /**
     * Example: {"id":"c1","name":"n","permissions":[]} fails with a missing-property error for
     * solutionId, while "solutionId":null fails earlier, at the key, as an unexpected null.
     * Unknown keys are skipped, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): GetSolutionData.Collection {
        var id: String? = null
        var name: String? = null
        var permissions: List<String>? = null
        var solutionId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> permissions = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("permissions", "permissions", reader)
                3 -> solutionId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("solutionId", "solutionId", reader)
                -1 -> { // Unknown name, skip it.
                    // The unmatched name is skipped first, then its value together with any nested
                    // content.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetSolutionData.Collection(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name",
                        reader),
                permissions = permissions ?: throw Util.missingProperty("permissions",
                        "permissions", reader),
                solutionId = solutionId ?: throw Util.missingProperty("solutionId",
                        "solutionId", reader)
        )
    }

    /**
     * Rejects a null value; callers that need JSON null must use the nullSafe() wrapper named in
     * the message.
     */
    override fun toJson(writer: JsonWriter, value_: GetSolutionData.Collection?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to " +
                    "write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("permissions")
        listOfStringAdapter.toJson(writer, value_.permissions)
        writer.name("solutionId")
        stringAdapter.toJson(writer, value_.solutionId)
        writer.endObject()
    }
}
