/*
 * Converts ProjectDuration values to and from JSON-style maps. storeInJson tags the map as a
 * DURATION, marks legacy milestones and hands the time fields to Duration.storeInJson.
 * createFromJsonObject returns the shared legacyMilestoneValue when that flag is set and otherwise
 * builds a new value.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.findAndEnsureBoolValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureDoubleValue

fun ProjectDuration.storeInJson(mutableMap: MutableMap<String, Any>) {
    mutableMap["objectType"] = "DURATION"
    if (this.isLegacyMilestone) {
        mutableMap["legacyMilestone"] = true
    }
    this.duration.storeInJson(mutableMap)
}

fun ProjectDuration.Companion.createFromJsonObject(map: Map<*, *>): ProjectDuration {
    val legacyMilestone = map.findAndEnsureBoolValue("legacyMilestone")
    // Only a literal true selects the shared instance; a missing or false flag builds a new value
    // with each absent field defaulting to false or 0.0.
    if (legacyMilestone == true) {
        return ProjectDuration.legacyMilestoneValue
    } else {
        // Milliseconds are floored while the other fields are kept as read, so 1500.7 ms becomes
        // 1500.0.
        return ProjectDuration(
                elapsed = map.findAndEnsureBoolValue("elapsed") ?: false,
                weeks = map.findAndEnsureDoubleValue("weeks") ?: 0.0,
                days = map.findAndEnsureDoubleValue("days") ?: 0.0,
                hours = map.findAndEnsureDoubleValue("hours") ?: 0.0,
                minutes = map.findAndEnsureDoubleValue("minutes") ?: 0.0,
                seconds = map.findAndEnsureDoubleValue("seconds") ?: 0.0,
                milliseconds = map.findAndEnsureDoubleValue("milliseconds")?.let { kotlin.math.floor(it) } ?: 0.0,
                isLegacyMilestone = map.findAndEnsureBoolValue("isLegacyMilestone") ?: false,
                negative = map.findAndEnsureBoolValue("negative") ?: false)
    }
}
