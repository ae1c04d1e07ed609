package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.adapter.CellValueAdapter
import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class CellJsonAdapter(moshi: Moshi) : JsonAdapter<Cell>() {
    private val options: JsonReader.Options = JsonReader.Options.of("columnId", "rowId", "columnType",
        "conditionalFormat", "displayValue", "format", "formula", "hyperlink", "image", "linkInFromCell",
        "linksOutToCells", "objectValue", "overrideValidation", "strict", "value")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "columnId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "columnType")

    private val nullableHyperlinkAdapter: JsonAdapter<Hyperlink?> = moshi.adapter(Hyperlink::class.java, emptySet(), "hyperlink")

    private val nullableImageAdapter: JsonAdapter<Image?> = moshi.adapter(Image::class.java, emptySet(), "image")

    private val nullableCellLinkAdapter: JsonAdapter<CellLink?> = moshi.adapter(CellLink::class.java, emptySet(), "linkInFromCell")

    private val nullableListOfCellLinkAdapter: JsonAdapter<List<CellLink>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CellLink::class.java), emptySet(), "linksOutToCells")

    private val nullableObjectValueAdapter: JsonAdapter<ObjectValue?> = moshi.adapter(ObjectValue::class.java, emptySet(), "objectValue")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "overrideValidation")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "strict")

    private val nullableCellValueAtCellValueAdapterAdapter: JsonAdapter<CellValue?> =
        moshi.adapter(CellValue::class.java, setOf(CellValueAdapter()), "value")

    override fun toString(): String = "GeneratedJsonAdapter(Cell)"

    override fun fromJson(reader: JsonReader): Cell {
        var columnId: Long? = null
        var rowId: Long? = null
        var columnType: String? = null
        var conditionalFormat: String? = null
        var displayValue: String? = null
        var format: String? = null
        var formula: String? = null
        var hyperlink: Hyperlink? = null
        var image: Image? = null
        var linkInFromCell: CellLink? = null
        var linksOutToCells: List<CellLink>? = null
        var objectValue: ObjectValue? = null
        var overrideValidation: Boolean? = null
        // strict's default applies when the key is absent.
        var strict = true
        var value: CellValue? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> columnId = nullableLongAdapter.fromJson(reader)
                1 -> rowId = nullableLongAdapter.fromJson(reader)
                2 -> columnType = nullableStringAdapter.fromJson(reader)
                3 -> conditionalFormat = nullableStringAdapter.fromJson(reader)
                4 -> displayValue = nullableStringAdapter.fromJson(reader)
                5 -> format = nullableStringAdapter.fromJson(reader)
                6 -> formula = nullableStringAdapter.fromJson(reader)
                7 -> hyperlink = nullableHyperlinkAdapter.fromJson(reader)
                8 -> image = nullableImageAdapter.fromJson(reader)
                9 -> linkInFromCell = nullableCellLinkAdapter.fromJson(reader)
                10 -> linksOutToCells = nullableListOfCellLinkAdapter.fromJson(reader)
                11 -> objectValue = nullableObjectValueAdapter.fromJson(reader)
                12 -> overrideValidation = nullableBooleanAdapter.fromJson(reader)
                13 -> strict = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("strict", "strict", reader)
                14 -> value = nullableCellValueAtCellValueAdapterAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Cell(
            columnId = columnId,
            rowId = rowId,
            columnType = columnType,
            conditionalFormat = conditionalFormat,
            displayValue = displayValue,
            format = format,
            formula = formula,
            hyperlink = hyperlink,
            image = image,
            linkInFromCell = linkInFromCell,
            linksOutToCells = linksOutToCells,
            objectValue = objectValue,
            overrideValidation = overrideValidation,
            strict = strict,
            value = value
        )
    }

    override fun toJson(writer: JsonWriter, value_: Cell?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("columnId")
        nullableLongAdapter.toJson(writer, value_.columnId)
        writer.name("rowId")
        nullableLongAdapter.toJson(writer, value_.rowId)
        writer.name("columnType")
        nullableStringAdapter.toJson(writer, value_.columnType)
        writer.name("conditionalFormat")
        nullableStringAdapter.toJson(writer, value_.conditionalFormat)
        writer.name("displayValue")
        nullableStringAdapter.toJson(writer, value_.displayValue)
        writer.name("format")
        nullableStringAdapter.toJson(writer, value_.format)
        writer.name("formula")
        nullableStringAdapter.toJson(writer, value_.formula)
        writer.name("hyperlink")
        nullableHyperlinkAdapter.toJson(writer, value_.hyperlink)
        writer.name("image")
        nullableImageAdapter.toJson(writer, value_.image)
        writer.name("linkInFromCell")
        nullableCellLinkAdapter.toJson(writer, value_.linkInFromCell)
        writer.name("linksOutToCells")
        nullableListOfCellLinkAdapter.toJson(writer, value_.linksOutToCells)
        writer.name("objectValue")
        nullableObjectValueAdapter.toJson(writer, value_.objectValue)
        writer.name("overrideValidation")
        nullableBooleanAdapter.toJson(writer, value_.overrideValidation)
        writer.name("strict")
        booleanAdapter.toJson(writer, value_.strict)
        writer.name("value")
        nullableCellValueAtCellValueAdapterAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
