/*
 * Converts project predecessors to and from JSON-style maps. A PREDECESSOR_LIST holds an array of
 * predecessor maps, each written and read by the single-predecessor functions. Reading turns the
 * stored one-based rowNumber into a zero-based rowIndex, and toNumber adds the one back for a list
 * with exactly one valid predecessor.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException
import com.cytefen.mobileshared.sheetengine.util.ensureMap
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureBoolValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureDoubleValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureIntValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureMapValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue

fun ProjectPredecessor.storeInJson(mutableMap: MutableMap<String, Any>) {
    // An invalid predecessor is written with rowId 0 instead of its own id.
    mutableMap["rowId"] = if (this.invalid) 0L else this.rowId
    mutableMap["type"] = this.type.typeString
    // The lag object is written only for a nonzero lag; its sign goes into a separate negative
    // flag beside the Duration fields, and createFromJsonObject reads both back from that nested
    // map.
    if (this.lag.value().millisecondsValue != 0L) {
        val lagObj = mutableMapOf<String, Any>()
        if (this.negative) lagObj["negative"] = true
        this.lag.storeInJson(lagObj)
        mutableMap["lag"] = lagObj
    }
}

fun ProjectPredecessor.Companion.createFromJsonObject(map: Map<*, *>): ProjectPredecessor {

    // A missing type defaults to FINISH_TO_START.
    val type = map.findAndEnsureStringValue("type")
            ?.let { ProjectPredecessor.DependencyType.typeFromString(it) }
            ?: ProjectPredecessor.DependencyType.FINISH_TO_START

    // A rowNumber of 1 or more becomes a zero-based index, so 3 gives rowIndex 2, with invalid
    // taken from the map; a missing, zero or negative rowNumber yields an invalid predecessor at
    // index 0.
    val (invalid, rowIndex) = map.findAndEnsureIntValue("rowNumber")?.takeIf { it > 0 }?.let {
        Pair(map.findAndEnsureBoolValue("invalid") ?: false, it - 1)
    } ?: run {
        Pair(true, 0)
    }

    val rowId = map.findAndEnsureLongValue("rowId") ?: 0L
    val inCriticalPath = map.findAndEnsureBoolValue("inCriticalPath") ?: false
    // Without a lag map the predecessor gets a default Duration() and a non-negative sign.
    val lag = map.findAndEnsureMapValue("lag")?.let {
        val negative = it.findAndEnsureBoolValue("negative") ?: false
        Pair(Duration(
                elapsed = it.findAndEnsureBoolValue("elapsed") ?: false,
                weeks = it.findAndEnsureDoubleValue("weeks") ?: 0.0,
                days = it.findAndEnsureDoubleValue("days") ?: 0.0,
                hours = it.findAndEnsureDoubleValue("hours") ?: 0.0,
                minutes = it.findAndEnsureDoubleValue("minutes") ?: 0.0,
                seconds = it.findAndEnsureDoubleValue("seconds") ?: 0.0,
                milliseconds = it.findAndEnsureDoubleValue("milliseconds") ?: 0.0), negative)
    } ?: Pair(Duration(), false)
    return ProjectPredecessor(rowIndex, rowId, lag.first, type, negative = lag.second, invalid = invalid, inCriticalPath = inCriticalPath)
}

// ProjectPredecessors
fun ProjectPredecessors.Companion.createFromJsonObject(map: Map<*, *>): ProjectPredecessors {
    // Null or non-map entries are dropped, and a missing array yields an empty list.
    val predecessors = map.findAndEnsureArrayValue("predecessors")?.mapNotNull {
        it?.ensureMap()?.let { ProjectPredecessor.createFromJsonObject(it) }
    } ?: listOf()

    return ProjectPredecessors(predecessors)
}

fun ProjectPredecessors.storeInJson(mutableMap: MutableMap<String, Any>) {
    mutableMap["objectType"] = "PREDECESSOR_LIST"
    mutableMap["predecessors"] = this.predecessors.map {
        mutableMapOf<String, Any>().apply { it.storeInJson(this) }
    }
}

/**
 * Converts a list holding a single valid predecessor to the "one based" index of that predecessor.
 *
 * @return a one based index of the predecessor.
 * @throws [InvalidDataException] if the list does not hold exactly one predecessor or that predecessor is invalid.
 */
@Throws(InvalidDataException::class)
fun List<ProjectPredecessor>.toNumber(): Double {
    // A single valid predecessor with rowIndex 4 gives 5.0; an empty list, several entries or one
    // invalid entry throws.
    if (this.size == 1 && !this[0].invalid) {
        return (this[0].rowIndex + 1).toDouble()
    }
    throw InvalidDataException("Invalid data type in list<ProjectPredecessor>")
}
