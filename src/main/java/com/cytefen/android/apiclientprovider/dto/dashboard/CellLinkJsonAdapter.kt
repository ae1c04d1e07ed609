/*
 * Converts CellLink objects to and from JSON objects with Moshi. All five properties are required.
 * fromJson throws as soon as a property holds JSON null, and throws for an absent property once
 * the object has been fully consumed. Unknown names are skipped. toJson writes the five names in a
 * fixed order using the same adapters. The three ids share one long adapter, and status goes
 * through an adapter for the CellLink.Status enum obtained from the Moshi instance.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CellLinkJsonAdapter(moshi: Moshi) : JsonAdapter<CellLink>() {
    /**
     * These positions are the indices that selectName returns and the when branches in fromJson
     * expect, so columnId is 0 and status is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("columnId", "rowId", "sheetId",
            "sheetName", "status")

    /**
     * Built from the primitive long type and shared by columnId, rowId and sheetId.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "columnId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "sheetName")

    private val statusAdapter: JsonAdapter<CellLink.Status> = moshi.adapter(CellLink.Status::class.java,
            emptySet(), "status")

    /**
     * The capacity 30 equals the result length: 21 characters for "GeneratedJsonAdapter(", 8 for
     * "CellLink" and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("CellLink").append(')')
    }

    override fun fromJson(reader: JsonReader): CellLink {
        // A null here means the name has not been seen yet; any null left after the loop becomes a
        // missing-property error.
        var columnId: Long? = null
        var rowId: Long? = null
        var sheetId: Long? = null
        var sheetName: String? = null
        var status: CellLink.Status? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    columnId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("columnId", "columnId",
                            reader)
                }
                1 -> {
                    rowId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rowId", "rowId",
                            reader)
                }
                2 -> {
                    sheetId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sheetId", "sheetId",
                            reader)
                }
                3 -> {
                    sheetName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sheetName",
                            "sheetName", reader)
                }
                4 -> {
                    status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // For example, {"columnId":1,"rowId":2,"sheetId":3,"sheetName":"S"} reads without error up
        // to here and then fails on status as a missing property.
        reader.endObject()
        return CellLink(
            columnId = columnId ?: throw Util.missingProperty("columnId", "columnId", reader),
            rowId = rowId ?: throw Util.missingProperty("rowId", "rowId", reader),
            sheetId = sheetId ?: throw Util.missingProperty("sheetId", "sheetId", reader),
            sheetName = sheetName ?: throw Util.missingProperty("sheetName", "sheetName", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader)
        )
    }

    /**
     * A null value throws NullPointerException, so callers must wrap this adapter with nullSafe()
     * to write null.
     */
    override fun toJson(writer: JsonWriter, value_: CellLink?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("columnId")
        longAdapter.toJson(writer, value_.columnId)
        writer.name("rowId")
        longAdapter.toJson(writer, value_.rowId)
        writer.name("sheetId")
        longAdapter.toJson(writer, value_.sheetId)
        writer.name("sheetName")
        stringAdapter.toJson(writer, value_.sheetName)
        writer.name("status")
        statusAdapter.toJson(writer, value_.status)
        writer.endObject()
    }
}
