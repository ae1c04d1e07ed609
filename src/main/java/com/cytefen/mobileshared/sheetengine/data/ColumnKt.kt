/*
 * Builds a Column from a parsed JSON map. The title is required, as is id or, failing that,
 * virtualId. Missing boolean flags default to false, and missing index and width default to 0.
 * Tags come from the "tags" list, plus REPORT_SHEET_LINK when "sheetNameColumn" is true.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureBoolValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureIntValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureStringValue

fun Column.Companion.createFromJsonObject(map: Map<*, *>, isReportColumn: Boolean): Column {
    // If "id" is absent, "virtualId" must be present.
    val id = map.findAndEnsureLongValue("id") ?: map.getAndEnsureLongValue("virtualId")
    val title = map.getAndEnsureStringValue("title")
    val description = map.findAndEnsureStringValue("description")
    val type = ColumnType.createFromJsonObject(map, isReportColumn)
    val isPrimary = map.findAndEnsureBoolValue("primary") ?: false
    val isLocked = map.findAndEnsureBoolValue("locked") ?: false
    val isHidden = map.findAndEnsureBoolValue("hidden") ?: false
    val isValidated = map.findAndEnsureBoolValue("validation") ?: false
    // A "formula" key counts even when its value is null.
    val isFormula = map.containsKey("formula")
    val totalIndex = map.findAndEnsureIntValue("index") ?: 0
    val tags = map.findAndEnsureArrayValue(
        "tags",
    )?.let { ColumnTag.createTagsFromStrings(it).toMutableSet() } ?: run { mutableSetOf<ColumnTag>() }

    // This tag is added before tagsValue() is computed, so the bitmask includes it.
    if (map.findAndEnsureBoolValue("sheetNameColumn") == true) {
        tags.add(ColumnTag.REPORT_SHEET_LINK)
    }

    val width = map.findAndEnsureIntValue("width") ?: 0

    val format = map.findAndEnsureStringValue("format")?.let { Format(it) }

    return Column(
        id,
        title,
        description,
        type,
        isPrimary,
        isHidden,
        isLocked,
        isValidated,
        isFormula,
        tags,
        tags.tagsValue(),
        width,
        totalIndex,
        format,
    )
}
