/*
 * Wraps a single non-null Boolean as a CellValue subtype.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

data class BooleanCellValue(val value: Boolean) : CellValue()
