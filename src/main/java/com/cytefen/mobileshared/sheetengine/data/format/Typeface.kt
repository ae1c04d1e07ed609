/*
 * Holds a typeface name and whether it is sans-serif.
 */
package com.cytefen.mobileshared.sheetengine.data.format

data class Typeface(val name: String, val isSansSerif: Boolean) {
}
