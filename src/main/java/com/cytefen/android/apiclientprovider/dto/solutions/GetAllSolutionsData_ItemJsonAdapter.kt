package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetAllSolutionsData_ItemJsonAdapter(moshi: Moshi) : JsonAdapter<GetAllSolutionsData.Item>() {
    private val options = JsonReader.Options.of("id", "name", "permalink", "collections")

    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "id")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")

    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "permalink")

    private val nullableListOfCollectionAdapter = moshi.adapter<List<GetAllSolutionsData.Item.Collection>?>(
        Types.newParameterizedType(List::class.java, GetAllSolutionsData.Item.Collection::class.java), emptySet(), "collections")

    override fun toString() = "GeneratedJsonAdapter(${"GetAllSolutionsData.Item"})"

    override fun fromJson(reader: JsonReader): GetAllSolutionsData.Item {
        var id: Long? = null
        var name: String? = null
        var permalink: String? = null
        var collections: List<GetAllSolutionsData.Item.Collection>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> permalink = nullableStringAdapter.fromJson(reader)
                3 -> collections = nullableListOfCollectionAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetAllSolutionsData.Item(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            permalink = permalink,
            collections = collections
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetAllSolutionsData.Item?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("permalink")
        nullableStringAdapter.toJson(writer, value_.permalink)
        writer.name("collections")
        nullableListOfCollectionAdapter.toJson(writer, value_.collections)
        writer.endObject()
    }
}
