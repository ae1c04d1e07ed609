/*
 * Holds a single non-null string as one kind of CellValue.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

data class StringCellValue(val value: String) : CellValue()
