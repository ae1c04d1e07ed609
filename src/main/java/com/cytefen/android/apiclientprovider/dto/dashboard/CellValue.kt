/*
 * Sealed base type carrying the constant string "value" as FIELD_VALUE.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

sealed class CellValue
{
    companion object {
        const val FIELD_VALUE = "value"
    }
}
