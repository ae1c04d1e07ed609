/*
 * Holds an auto-number format as prefix, fill width, suffix and starting number.
 */
package com.cytefen.mobileshared.sheetengine.data

data class AutoNumber(val prefix: String, val fill: Int, val suffix: String, val start: Int) {
    companion object
}
