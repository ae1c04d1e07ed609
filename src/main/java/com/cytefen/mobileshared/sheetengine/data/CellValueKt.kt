/*
 * Converts cell values between a JSON-style form (strings, numbers, booleans, maps and lists) and
 * the CellValue variants. On write, storeInJson puts the value under "objectValue": scalars go in
 * as they are, and complex values become nested maps tagged with "objectType". On read,
 * createFromJsonObject dispatches on the runtime type and sends maps to
 * createComplexValueFromJsonObject, which switches on the same "objectType" tags. Image values
 * come only from formula strings and cannot be written back to JSON.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.exceptions.ResponseParsingException
import com.cytefen.mobileshared.sheetengine.util.convertNativeTypeToCellValue
import com.cytefen.mobileshared.sheetengine.util.ensureMap
import com.cytefen.mobileshared.sheetengine.util.ensureStringValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureLongValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureStringValue

/**
 * Writes one map per contact into the "values" list, which is the shape the MULTI_CONTACT branch
 * of createComplexValueFromJsonObject reads back.
 */
fun CellValue.MultiContactValue.storeValueInJson(mutableMap: MutableMap<String, Any?>) {
    mutableMap["objectType"] = "MULTI_CONTACT"
    val nested = mutableListOf<MutableMap<String, Any?>>()
    for (contact in contacts) {
        val contactMap = mutableMapOf<String, Any?>()
        contact.storeInJson(contactMap)
        nested.add(contactMap)
    }
    mutableMap["values"] = nested
}

@Throws(ResponseParsingException.AccessException::class)
fun CellValue.MultiContactValue.Companion.createFromJsonObject(contacts: List<*>): CellValue.MultiContactValue {
    // createComplexValueFromJsonObject returns null for an empty list before calling this, so this
    // throw is reached only by other callers.
    if (contacts.isEmpty()) {
        throw ResponseParsingException.AccessException("MultiContact value cannot be empty")
    }

    // Elements that are null, or for which ensureMap yields null, are dropped without error, so a
    // list holding only nulls produces a value with no contacts.
    return CellValue.MultiContactValue(contacts.mapNotNull {
        it?.ensureMap()?.let { map -> Contact.createFromJsonObject(map) }
    })
}

fun CellValue.MultiStringValue.storeValueInJson(mutableMap: MutableMap<String, Any?>) {
    // This is the counterpart of the MULTI_PICKLIST read branch, which rebuilds the value through
    // createFromJsonObject.
    mutableMap["objectType"] = "MULTI_PICKLIST"
    mutableMap["values"] = values
}

@Throws(ResponseParsingException.AccessException::class)
fun CellValue.MultiStringValue.Companion.createFromJsonObject(values: List<*>): CellValue.MultiStringValue {
    if (values.isEmpty()) {
        throw ResponseParsingException.AccessException("MultiString value cannot be empty")
    }

    // Null elements are dropped, so the result can be shorter than the input list.
    return CellValue.MultiStringValue(values.mapNotNull { it?.ensureStringValue() })
}

/**
 * Returns null when the regex finds no match, when any of the five groups is missing, or when
 * width or height is not an integer from 0 to 65535; for example, a width of "70000" or "-1" gives
 * null.
 */
fun CellValue.CellImageValue.Companion.createFromFormula(formula: String): CellValue.CellImageValue? {
    val result: MatchResult? = regex.find(formula)

    return result?.let {
        val groups = it.groups
        val region = groups[1]?.value
        val path = groups[2]?.value
        val width = groups[3]?.value?.toIntOrNull()
        val height = groups[4]?.value?.toIntOrNull()
        val altText = groups[5]?.value

        // Dimensions must fit in an unsigned 16-bit value
        if (region != null && path != null && width != null && height != null && altText != null &&
            width >= 0 && width <= UShort.MAX_VALUE.toInt() &&
            height >= 0 && height <= UShort.MAX_VALUE.toInt()
        ) {
            CellValue.CellImageValue(region, path, width, height, altText)
        } else { null }
    }
}

/**
 * Long and Int are widened to Double, so every numeric input becomes a DoubleValue, and a Long
 * above 2^53 loses precision. Any other type goes to convertNativeTypeToCellValue, and BadType is
 * thrown if that yields null. A null result can therefore come only from the map branch.
 */
internal fun CellValue.Companion.createFromJsonObject(value: Any): CellValue? {
    return when (value) {
        is String -> CellValue.StringValue(value)
        is Double -> CellValue.DoubleValue(value)
        is Long -> CellValue.DoubleValue(value.toDouble())
        is Int -> CellValue.DoubleValue(value.toDouble())
        is Boolean -> CellValue.BooleanValue(value)
        is Map<*, *> -> createComplexValueFromJsonObject(value)
        else -> convertNativeTypeToCellValue(value)
            ?: throw ResponseParsingException.BadType(
                "objectValue is ${value::class.simpleName ?: value::class} which is not a legal type",
            )
    }
}

/**
 * A CellImageValue throws here, so callers must filter images out before writing. Multi-value,
 * contact, duration and predecessor values are each written into a fresh nested map.
 */
fun CellValue?.storeInJson(mutableMap: MutableMap<String, Any?>) {
    when (this) {
        is CellValue.StringValue -> mutableMap["objectValue"] = string
        is CellValue.DoubleValue -> mutableMap["objectValue"] = value
        is CellValue.BooleanValue -> mutableMap["objectValue"] = boolean
        is CellValue.DateValue -> mutableMap["objectValue"] =
            mapOf("objectType" to "DATE", "value" to millisecondsValue)
        is CellValue.DateTimeValue -> mutableMap["objectValue"] =
            mapOf("objectType" to "DATETIME", "value" to millisecondsValue)
        is CellValue.ProjectDateValue -> mutableMap["objectValue"] =
            mapOf("objectType" to "ABSTRACT_DATETIME", "value" to millisecondsValue)
        is CellValue.ProjectDurationValue -> mutableMap["objectValue"] =
            createMapFromLambda { duration.storeInJson(this) }
        is CellValue.ProjectPredecessorsValue -> mutableMap["objectValue"] =
            createMapFromLambda { projectPredecessors.storeInJson(this) }
        is CellValue.ContactValue -> mutableMap["objectValue"] =
            createMapFromLambda { contact.storeInJson(this) }
        is CellValue.MultiStringValue -> mutableMap["objectValue"] =
            createMapFromLambda { storeValueInJson(this) }
        is CellValue.MultiContactValue -> mutableMap["objectValue"] =
            createMapFromLambda { storeValueInJson(this) }
        is CellValue.CellImageValue ->
            throw IllegalArgumentException("A json object cannot be generated for images")
        // Stores an explicit null, so the "objectValue" key is present even when there is no
        // value.
        null -> mutableMap["objectValue"] = null
    }
}

/**
 * An unknown "objectType" throws BadType. An empty multi-contact or multi-picklist list yields
 * null, meaning no value, rather than an error.
 */
fun CellValue.Companion.createComplexValueFromJsonObject(map: Map<*, *>): CellValue? {
    return when (val objectType = map.getAndEnsureStringValue("objectType")) {
        "DATE" -> {
            CellValue.DateValue(map.getAndEnsureLongValue("value"))
        }
        "ABSTRACT_DATETIME" -> {
            // ABSTRACT_DATETIME reads back as ProjectDateValue, which matches the tag that
            // storeInJson writes for that type.
            CellValue.ProjectDateValue(map.getAndEnsureLongValue("value"))
        }
        "DATETIME" -> {
            CellValue.DateTimeValue(map.getAndEnsureLongValue("value"))
        }
        "CONTACT" -> {
            CellValue.ContactValue(Contact.createFromJsonObject(map))
        }
        "MULTI_CONTACT" -> {
            val values = map.getAndEnsureArrayValue("values")
            if (values.isEmpty()) {
                null
            } else {
                CellValue.MultiContactValue.createFromJsonObject(values)
            }
        }
        "MULTI_PICKLIST" -> {
            val values = map.getAndEnsureArrayValue("values")
            if (values.isEmpty()) {
                null
            } else {
                CellValue.MultiStringValue.createFromJsonObject(values)
            }
        }
        "DURATION" -> {
            // Duration and predecessor parsing receive the whole map, not just a "values" entry.
            CellValue.ProjectDurationValue(
                ProjectDuration.createFromJsonObject(map),
            )
        }
        "PREDECESSOR_LIST" -> {
            CellValue.ProjectPredecessorsValue(
                ProjectPredecessors.createFromJsonObject(map),
            )
        }
        else -> throw ResponseParsingException.BadType(
            " $objectType not a valid objectValue complex type",
        )
    }
}

/** A new map filled by [block]. */
internal fun <V> createMapFromLambda(block: MutableMap<String, V>.() -> Unit): MutableMap<String, V> =
    mutableMapOf<String, V>().apply(block)
