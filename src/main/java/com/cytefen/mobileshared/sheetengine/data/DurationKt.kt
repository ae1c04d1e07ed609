/*
 * Writes a Duration into a string-keyed map for JSON, adding only unit values above zero and flags
 * that are true. Zero, negative and NaN units are left out, and any existing key with the same
 * name is overwritten.
 */
@file:JvmName("DurationKt")

package com.cytefen.mobileshared.sheetengine.data

internal fun Duration.storeInJson(mutableMap: MutableMap<String, Any>) {
    if (weeks > 0) {
        mutableMap["weeks"] = weeks
    }
    if (days > 0) {
        mutableMap["days"] = days
    }
    if (hours > 0) {
        mutableMap["hours"] = hours
    }
    if (minutes > 0) {
        mutableMap["minutes"] = minutes
    }
    if (seconds > 0) {
        mutableMap["seconds"] = seconds
    }
    if (milliseconds > 0) {
        mutableMap["milliseconds"] = milliseconds
    }
    if (elapsed) {
        mutableMap["elapsed"] = true
    }
    if (negative) {
        mutableMap["negative"] = true
    }
}
