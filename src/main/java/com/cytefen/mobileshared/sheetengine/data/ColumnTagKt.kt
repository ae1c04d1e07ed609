/*
 * Turns tag strings into a ColumnTag set, dropping nulls and any string tagFromString maps to
 * null. It also packs a set into an Int bitmask, where shifts 0 and 3 give 9.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.ensureStringValue

fun ColumnTag.Companion.createTagsFromStrings(strings: List<*>): Set<ColumnTag> {
    return strings.mapNotNull {
        it?.let { value -> tagFromString(value.ensureStringValue()) }
    }.toSet()
}

fun Set<ColumnTag>.tagsValue(): Int {
    var tagsValue = 0
    this.forEach {
        val isSet = 1
        tagsValue = tagsValue or (isSet shl it.getBitShiftValue())
    }

    return tagsValue
}
