/*
 * Numeric cell content, a CellValue variant holding one double.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

data class NumberCellValue(
  val value: Double
) : CellValue()
