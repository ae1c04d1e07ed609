/*
 * Writes a column request body as JSON: a single object that holds sheetId, followed by every map
 * field copied from the wrapped StructuredObject. close releases that StructuredObject, so
 * fillInput has to run before close.
 */
package com.cytefen.android.framework.sheetengine.request

import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.JsonGenerator
import com.cytefen.smsheet.StructuredObject
import java.io.IOException
import java.io.OutputStream

class CPPColumnDataProvider(private val columnData: StructuredObject) : ColumnDataProvider {
  @Throws(IOException::class)
  override fun fillInput(stream: OutputStream, sheetId: Long) {
    JsonGenerator(stream).let {
      it.writeStartObject()
      it.writeNumberField("sheetId", sheetId)

      // The column fields go straight into the open object, so the output is flat, for example
      // {"sheetId": 5, ...the column fields}.
      writeColumnChange(it, columnData)

      it.writeEnd()
      it.close()
    }
  }

  private fun writeColumnChange(generator: JsonGenerator, columnData: StructuredObject) {
    JsonUtil.copyAllMapFields(columnData, columnData.rootValueToken, generator)
  }

  override fun close() {
    columnData.close()
  }
}
