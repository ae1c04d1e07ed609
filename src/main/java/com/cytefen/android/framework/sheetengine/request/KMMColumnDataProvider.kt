/*
 * Builds a column request body from a plain map. sheetId and every non-null column entry are
 * gathered into resultData, serialized with Moshi, written to the stream, and then the stream is
 * closed.
 */
package com.cytefen.android.framework.sheetengine.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.io.IOException
import java.io.OutputStream

class KMMColumnDataProvider(private val columnData: Map<String, Any?>) : ColumnDataProvider {
  private var resultData = mutableMapOf<String, Any?>()

  @Throws(IOException::class)
  override fun fillInput(stream: OutputStream, sheetId: Long) {
    val adapter: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    val json = with (stream) {
      resultData["sheetId"] = sheetId

      // The column entries are copied after sheetId, so a non-null sheetId entry in columnData
      // replaces it; for example, sheetId 5 with {sheetId: 9} writes 9.
      copyColumnData()

      adapter.toJson(resultData)
    }
    stream.write(json.toByteArray())
    stream.close()
  }

  override fun close() {
    // Nothing to close
  }

  private fun copyColumnData() {
    columnData.entries.forEach { entry ->
      entry.value?.let {
        resultData[entry.key] = it
      }
    }
  }
}
