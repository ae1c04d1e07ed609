/*
 * Serializes a row request body with Moshi from a plain map of row fields and a collection of cell
 * data. The non-null row entries and a cells list are gathered into resultData. For an update that
 * map is written as a bare object; when adding a row it is wrapped in a one-element array. The
 * stream is closed afterwards, and close only clears the cells.
 */
package com.cytefen.android.framework.sheetengine.request

import com.cytefen.android.framework.sheetengine.datatype.KMMSheetDataTypeWrapper
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.io.IOException
import java.io.OutputStream

class KMMRowDataProvider(private val rowData: Map<String, Any?>, private val cells: MutableCollection<CellJsonData>) : RowDataProvider {
  /**
   * resultData is kept across calls and never cleared, so a second fillInput call also writes the
   * entries left by the first.
   */
  private var resultData = mutableMapOf<String, Any?>()

  @Throws(IOException::class)
  override fun fillInput(stream: OutputStream, isAddRow: Boolean) {
    val adapter: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    val json = with (stream) {
      if (isAddRow) {
        copyRowData()

        // An add-row body always carries a cells key, even when the list is empty; an update
        // includes cells only when there are any.
        addCells(cells)

        listOf(resultData).let {
          adapter.toJson(it)
        }
      } else {
        copyRowData()

        if (cells.isNotEmpty()) {
          addCells(cells)
        }

        adapter.toJson(resultData)
      }
    }
    stream.write(json.toByteArray())
    stream.close()
  }

  override fun hasCells() = cells.isNotEmpty()

  override fun close() {
    cells.clear()
  }

  private fun copyRowData() {
    rowData.entries.forEach { entry ->
      entry.value?.let {
        resultData[entry.key] = it
      }
    }
  }

  private fun addCells(cells: Iterable<CellJsonData>) {
    val cellsData = mutableListOf<Map<String, Any?>>()
    cells.forEach {
      val dataMap = (it.json as KMMSheetDataTypeWrapper).dataMap

      if (it.bypassValidation) {
        (dataMap as MutableMap<String, Any?>)["overrideValidation"] = true
      }

      cellsData.add(dataMap)
    }
    resultData["cells"] = cellsData
  }
}
