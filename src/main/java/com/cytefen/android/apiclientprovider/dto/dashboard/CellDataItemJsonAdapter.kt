/*
 * Converts CellDataItem objects to and from JSON objects with Moshi, using the twelve property
 * names listed in options. The constructor gets one adapter per value type from the Moshi
 * instance, and fromJson and toJson reuse those adapters on every call. fromJson matches each name
 * to its index in options and hands the value to the matching adapter. The required properties are
 * cell, label, labelFormat, order and valueFormat. An explicit JSON null in one of them throws as
 * soon as it is read, while a missing one throws only after the whole object is consumed.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CellDataItemJsonAdapter(moshi: Moshi) : JsonAdapter<CellDataItem>() {
    /**
     * selectName returns a name's position in this list, so this order must match the when
     * branches in fromJson; for example "order" is position 8 and "inheritCellFormatting" is 11.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "columnId", "rowId", "sheetId", "objectValue", "cell", "dataSource", "label", "labelFormat", "order",
        "valueFormat", "profileField", "inheritCellFormatting"
    )

    /**
     * Shared by columnId, rowId and sheetId; the boxed Long type lets a JSON null come back as a
     * null property.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet(), "columnId"
    )

    private val nullableObjectValueAdapter: JsonAdapter<ObjectValue?> = moshi.adapter(
        ObjectValue::class.java, emptySet(), "objectValue"
    )

    private val cellAdapter: JsonAdapter<Cell> = moshi.adapter(Cell::class.java, emptySet(), "cell")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "dataSource"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "label")

    /**
     * Built from the primitive int type, unlike the boxed Long and Boolean adapters, because order
     * is a required, non-null property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "order")

    private val nullableSummaryFieldAdapter: JsonAdapter<SummaryField?> = moshi.adapter(
        SummaryField::class.java, emptySet(), "profileField"
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType, emptySet(), "inheritCellFormatting"
    )

    /**
     * The capacity 34 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 12 for "CellDataItem" and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("CellDataItem").append(')')
    }

    override fun fromJson(reader: JsonReader): CellDataItem {
        // Every property starts as null, so a required property still null after the loop means
        // its name never appeared.
        var columnId: Long? = null
        var rowId: Long? = null
        var sheetId: Long? = null
        var objectValue: ObjectValue? = null
        var cell: Cell? = null
        var dataSource: String? = null
        var label: String? = null
        var labelFormat: String? = null
        var `order`: Int? = null
        var valueFormat: String? = null
        var profileField: SummaryField? = null
        var inheritCellFormatting: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a name repeats, its later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> columnId = nullableLongAdapter.fromJson(reader)
                1 -> rowId = nullableLongAdapter.fromJson(reader)
                2 -> sheetId = nullableLongAdapter.fromJson(reader)
                3 -> objectValue = nullableObjectValueAdapter.fromJson(reader)
                // Required properties reject an explicit JSON null here, and the exception names
                // the property.
                4 -> cell = cellAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cell", "cell",
                        reader)
                5 -> dataSource = nullableStringAdapter.fromJson(reader)
                6 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label", reader)
                7 -> labelFormat = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("labelFormat",
                        "labelFormat", reader)
                8 -> `order` = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order", "order", reader)
                9 -> valueFormat = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valueFormat",
                        "valueFormat", reader)
                10 -> profileField = nullableSummaryFieldAdapter.fromJson(reader)
                11 -> inheritCellFormatting = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value is skipped too, so the next loop iteration starts at the following
                    // name.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the required-property checks, so a missing field is reported
        // only once the whole object has been read.
        reader.endObject()
        return CellDataItem(
            columnId = columnId,
            rowId = rowId,
            sheetId = sheetId,
            objectValue = objectValue,
            cell = cell ?: throw Util.missingProperty("cell", "cell", reader),
            dataSource = dataSource,
            label = label ?: throw Util.missingProperty("label", "label", reader),
            labelFormat = labelFormat ?: throw Util.missingProperty("labelFormat", "labelFormat", reader),
            order = `order` ?: throw Util.missingProperty("order", "order", reader),
            valueFormat = valueFormat ?: throw Util.missingProperty("valueFormat", "valueFormat", reader),
            profileField = profileField,
            inheritCellFormatting = inheritCellFormatting
        )
    }

    /**
     * A null value throws NullPointerException, so callers that need null must wrap this adapter
     * with nullSafe(). Each property is written with the same adapter fromJson uses for it, in the
     * order of options.
     */
    override fun toJson(writer: JsonWriter, value_: CellDataItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("columnId")
        nullableLongAdapter.toJson(writer, value_.columnId)
        writer.name("rowId")
        nullableLongAdapter.toJson(writer, value_.rowId)
        writer.name("sheetId")
        nullableLongAdapter.toJson(writer, value_.sheetId)
        writer.name("objectValue")
        nullableObjectValueAdapter.toJson(writer, value_.objectValue)
        writer.name("cell")
        cellAdapter.toJson(writer, value_.cell)
        writer.name("dataSource")
        nullableStringAdapter.toJson(writer, value_.dataSource)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("labelFormat")
        stringAdapter.toJson(writer, value_.labelFormat)
        writer.name("order")
        intAdapter.toJson(writer, value_.`order`)
        writer.name("valueFormat")
        stringAdapter.toJson(writer, value_.valueFormat)
        writer.name("profileField")
        nullableSummaryFieldAdapter.toJson(writer, value_.profileField)
        writer.name("inheritCellFormatting")
        nullableBooleanAdapter.toJson(writer, value_.inheritCellFormatting)
        writer.endObject()
    }
}
