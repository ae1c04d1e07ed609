package com.cytefen.android.framework.sheetengine.request

import com.cytefen.android.framework.sheetengine.datatype.CPPSheetDataTypeWrapper
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException
import java.io.OutputStream

class CPPRowDataProvider(
  private val rowData: StructuredObject,
  private val cells: MutableCollection<CellJsonData>
) : RowDataProvider {

  @Throws(IOException::class)
  override fun fillInput(stream: OutputStream, isAddRow: Boolean) {
    JsonGenerator(stream).let {
      // An add body is an array holding one row object, e.g. [{...row fields, "cells":[...]}]. The
      // two writeEnd calls close the object and then the array.
      if (isAddRow) {
        it.writeStartArray()
        it.writeStartObject()

        rowData?.let { row ->
          writeRowChange(it, row)
        }

        // Written even when cells is empty, giving "cells":[].
        writeCells(it, cells)

        it.writeEnd()
        it.writeEnd()

        it.close()
      } else {
        // An update body is a bare object, and it leaves out the cells field when there are no
        // cells.
        it.writeStartObject()

        rowData?.let { row ->
          writeRowChange(it, row)
        }

        if (cells.isNotEmpty()) {
          writeCells(it, cells)
        }

        it.writeEnd()
        it.close()
      }
    }
  }

  override fun hasCells() = cells.isNotEmpty()

  /**
   * Releases the row data and each cell's native data, then empties cells so that hasCells returns
   * false afterwards.
   */
  override fun close() {
    rowData?.close()

    cells.forEach {
      (it.json as CPPSheetDataTypeWrapper).close()
    }
    cells.clear()
  }

  private fun writeRowChange(generator: JsonGenerator, rowData: StructuredObject) {
    JsonUtil.copyAllMapFields(rowData, rowData.rootValueToken, generator)
  }

  private fun writeCells(generator: JsonGenerator, cells: Iterable<CellJsonData>) {
    /**
     * Start the "cells" array field
     */
    generator.writeArrayFieldStart("cells")
    /*
     * Loop through all the cell modifications
     */
    cells.forEach {
      // Every cell must hold a CPPSheetDataTypeWrapper. Any other wrapper throws
      // ClassCastException.
      val json = (it.json as CPPSheetDataTypeWrapper)

      /*
       * Start the cell object
       */
      generator.writeStartObject()

      /*
       * Write the cell data if present
       */
      if ((it.json as CPPSheetDataTypeWrapper).structuredObject != null) {
        /*
         * Copy all the fields of the cell data into the cell object
         */
        JsonUtil.copyAllMapFields(json.structuredObject!!, json.rootValueToken!!, generator)
      }

      /*
       * If overrideValidation flag is set, then write that to the generator
       */
      if (it.bypassValidation) {
        // A cell without data still produces an object, e.g. {} or {"overrideValidation":true}.
        generator.writeBooleanField("overrideValidation", true)
      }

      /*
       * End the cell object.
       */
      generator.writeEnd()
    }

    // Closes the cells array opened by writeArrayFieldStart.
    generator.writeEnd()
  }
}
