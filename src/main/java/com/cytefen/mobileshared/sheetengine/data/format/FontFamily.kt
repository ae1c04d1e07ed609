/*
 * Pairs a numeric id with a typeface name and a sans-serif flag.
 */
package com.cytefen.mobileshared.sheetengine.data.format

data class FontFamily(val id: Int, val typeface: String, val sansSerif: Boolean) {
}
