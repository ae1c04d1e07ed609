/*
 * Builds an AutoNumber from a parsed JSON map, using a default for each key whose lookup yields
 * null.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.findAndEnsureIntValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue

fun AutoNumber.Companion.createFromJsonObject(map: Map<*, *>): AutoNumber {
    val prefix = map.findAndEnsureStringValue("prefix")
    val suffix = map.findAndEnsureStringValue("suffix")
    // Fill width is the length of the fill string, so "000" gives 3 and a null fill gives 0.
    val fill = map.findAndEnsureStringValue("fill")
    val start = map.findAndEnsureIntValue("startingNumber")

    // The starting number defaults to 1.
    return AutoNumber(prefix ?: "", fill?.length ?: 0, suffix ?: "", start ?: 1)
}
