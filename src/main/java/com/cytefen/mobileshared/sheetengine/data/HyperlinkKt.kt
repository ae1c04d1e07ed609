/*
 * Converts hyperlinks to and from a map-based JSON form, and builds them from a link formula.
 * createJson writes either one id key or a url key. createFromJsonObject reads a map back by
 * taking the first whole-number id among sheetId, reportId and sightId. If there is no such id, it
 * falls back to a url link or a pending-delete hyperlink.
 */
@file:JvmName("HyperlinkKt")

package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.findAndEnsureDoubleValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import kotlin.math.roundToLong

internal fun Hyperlink.createJson(): Any? {
    val json = mutableMapOf<String, Any?>()

    // pendingDeleteHyperlink's url has a value of `PENDINGDELETE`.
    // This value is not written out.
    if (internalHyperlinkType == InternalHyperlinkType.PENDING_DELETE || url.isNullOrEmpty()) {
        return null
    }

    // An object link writes only its id, under one key chosen by object type, and omits the url.
    if (internalHyperlinkType == InternalHyperlinkType.CYTEFEN_OBJECT) {
        when (cytefenObjectType) {
            CytefenObjectType.SHEET -> {
               json["sheetId"] = cyteFenObjectId
            }
            CytefenObjectType.REPORT -> {
                json["reportId"] = cyteFenObjectId
            }
            CytefenObjectType.DASHBOARD -> {
                json["sightId"] = cyteFenObjectId
            }
        }
    } else {
        json["url"] = url
    }

    return json
}

fun Hyperlink.Companion.createFromJsonObject(map: Map<*, *>) : Hyperlink {
    val url = findAndEnsureStringValue(map, "url")

    // Only whole-number ids are accepted.
    findAndEnsureDoubleValue(map, "sheetId")?.let { value ->
        val id = value.roundToLong()
        // The rounded id is kept only when it equals the double exactly: 42.0 gives sheet 42,
        // while 42.5 is skipped and the next key is tried. The url read above is still carried on
        // object links.
        if (value.compareTo(id) == 0) {
            return Hyperlink(CytefenObjectType.SHEET, id, url)
        }
    }

    findAndEnsureDoubleValue(map, "reportId")?.let { value ->
        val id = value.roundToLong()
        if (value.compareTo(id) == 0) {
            return Hyperlink(CytefenObjectType.REPORT, id, url)
        }
    }
    findAndEnsureDoubleValue(map, "sightId")?.let { value ->
        val id = value.roundToLong()
        if (value.compareTo(id) == 0) {
            return Hyperlink(CytefenObjectType.DASHBOARD, id, url)
        }
    }

    // A map with a url but no usable id yields a URL link. A map with neither yields a new
    // pending-delete hyperlink.
    return url?.let { Hyperlink(it) } ?: Hyperlink()
}

fun Hyperlink.Companion.createFromFormula(formulaString: String) : Hyperlink? {
    regex.find(formulaString)?.let {
            matchResult ->
        val matchGroup = matchResult.groups[2]
        matchGroup?.value?.let {
            return Hyperlink(it)
        }
    }
    return null
}
