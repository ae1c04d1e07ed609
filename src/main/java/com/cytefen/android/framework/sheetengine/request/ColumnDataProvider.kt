/*
 * Writes a column request body for a sheet to a stream; close releases any resources the provider
 * holds.
 */
package com.cytefen.android.framework.sheetengine.request

import java.io.IOException
import java.io.OutputStream

interface ColumnDataProvider {
  @Throws(IOException::class)
  fun fillInput(stream: OutputStream, sheetId: Long)
  fun close()
}
