/*
 * Reads and writes dashboard cell values as bare JSON scalars. A string, number or boolean token
 * becomes the matching CellValue subtype, and each subtype is written back as the same kind of
 * scalar. Any other token is skipped and read as null, and a null cell is written as JSON null.
 */
package com.cytefen.android.apiclientprovider.adapter

import com.cytefen.android.apiclientprovider.dto.dashboard.BooleanCellValue
import com.cytefen.android.apiclientprovider.dto.dashboard.CellValue
import com.cytefen.android.apiclientprovider.dto.dashboard.NumberCellValue
import com.cytefen.android.apiclientprovider.dto.dashboard.StringCellValue
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

@Suppress("BlockingMethodInNonBlockingContext")
class CellValueJsonAdapter : JsonAdapter<CellValue?>() {

  override fun fromJson(
    reader: JsonReader
  ): CellValue? {
    return when (reader.peek()) {
      JsonReader.Token.STRING -> StringCellValue(reader.nextString())
      // Every number is read as a double, so 3 comes back as 3.0 when it is written again.
      JsonReader.Token.NUMBER -> NumberCellValue(reader.nextDouble())
      JsonReader.Token.BOOLEAN -> BooleanCellValue(reader.nextBoolean())
      else -> {
        // Skipping consumes a null, object or array whole, so the reader stays positioned at the
        // next value.
        reader.skipValue()
        null
      }
    }
  }

  override fun toJson(
    writer: JsonWriter,
    cellValue: CellValue?
  ) {
    when (cellValue) {
      is StringCellValue -> writer.value(cellValue.value)
      is NumberCellValue -> writer.value(cellValue.value)
      is BooleanCellValue -> writer.value(cellValue.value)
      null -> writer.nullValue()
    }
  }
}
