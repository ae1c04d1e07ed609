/*
 * Writes add-row or update row bodies to a stream and reports whether the row has any cells.
 */
package com.cytefen.android.framework.sheetengine.request

import java.io.IOException
import java.io.OutputStream

interface RowDataProvider {
  @Throws(IOException::class)
  fun fillInput(stream: OutputStream, isAddRow: Boolean)
  fun hasCells(): Boolean
  fun close()
}
