/*
 * Pairs a cell's JSON data with whether its validation should be bypassed.
 */
package com.cytefen.android.framework.sheetengine.request

import com.cytefen.android.framework.sheetengine.datatype.SheetDataTypeWrapper

class CellJsonData(
  val json: SheetDataTypeWrapper,
  val bypassValidation: Boolean
)
