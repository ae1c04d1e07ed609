/*
 * Turns server event payloads into cell values. The complex-object parser reads `cellType` and
 * usually prefers `dataString` over `dataNumeric` to pick a `CellValue`. For durations it hands
 * the JSON to the `ProjectDuration` builder, and for pick-list arrays to the multi-string builder.
 * A `formulaDefinition` that yields a cell image wins over any cell type.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.ProjectDuration
import com.cytefen.mobileshared.sheetengine.data.createFromFormula
import com.cytefen.mobileshared.sheetengine.exceptions.ResponseParsingException
import com.cytefen.mobileshared.sheetengine.util.ensureStringValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureJsonPrimitiveDoubleValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureStringValue

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import kotlin.math.abs
import kotlin.math.floor

/**
 * Creates a multi-string value from the values of an event, skipping null entries.
 * Throws if no values are given.
 */
internal fun CellValue.MultiStringValue.Companion.createFromEventJsonObject(values: List<Any?>): CellValue.MultiStringValue {
    // The empty check runs before nulls are filtered, so a list holding only nulls passes and
    // yields an empty `MultiStringValue`.
    if (values.isEmpty())
        throw ResponseParsingException.AccessException("MultiString value cannot be empty")

    return CellValue.MultiStringValue(
        values
            .mapNotNull { value ->
                if (value != null) {
                    // Each non-null entry goes through `ensureStringValue`, and `mapNotNull` drops
                    // the nulls from the else branch.
                    ensureStringValue(value as Any)
                } else {
                    null
                }
            }
    )
}

/**
 * Reads the duration parts under keys `e`, `w`, `d`, `h`, `m`, `s` and `ms`, and a missing part
 * counts as zero. Elapsed is set only when `e` is exactly 1.0. For example, `{"d": -2, "h": 3}`
 * gives 2 days, 3 hours and a negative flag.
 */
internal fun ProjectDuration.Companion.createFromEventJsonObject(value: JsonObject): ProjectDuration {
    val isElapsed = value.findAndEnsureJsonPrimitiveDoubleValue(key="e")?.let { it == 1.0 } ?: false
    val weeks = value.findAndEnsureJsonPrimitiveDoubleValue(key = "w") ?: 0.0
    val days = value.findAndEnsureJsonPrimitiveDoubleValue(key = "d") ?: 0.0
    val hours = value.findAndEnsureJsonPrimitiveDoubleValue(key = "h") ?: 0.0
    val minutes = value.findAndEnsureJsonPrimitiveDoubleValue(key = "m") ?: 0.0
    val seconds = value.findAndEnsureJsonPrimitiveDoubleValue(key = "s") ?: 0.0
    // Milliseconds are floored before the sign is split off, so 12.7 becomes 12.0, but -0.5
    // becomes -1.0 and is stored as 1 with the negative flag set.
    val milliseconds =
        floor((value.findAndEnsureJsonPrimitiveDoubleValue(key = "ms") ?: 0).toDouble())

    // When every part is zero, including when all keys are missing, the legacy milestone value is
    // returned and `e` is ignored.
    return if (arrayOf(
            weeks,
            days,
            hours,
            minutes,
            seconds,
            milliseconds.toDouble(),
        ).all { it == 0.0 }
    ) {
        ProjectDuration.legacyMilestoneValue
    } else {
        // The parts are stored as magnitudes, and the sign is kept once in `negative` if any part
        // is below zero. Mixed signs such as `w=1`, `d=-1` therefore become 1 week and 1 day,
        // negative.
        ProjectDuration(
            elapsed = isElapsed,
            weeks = abs(weeks),
            days = abs(days),
            hours = abs(hours),
            minutes = abs(minutes),
            seconds = abs(seconds),
            milliseconds = abs(milliseconds),
            isLegacyMilestone = false,
            negative =
                listOf(
                    weeks,
                    days,
                    hours,
                    minutes,
                    seconds,
                    milliseconds.toDouble(),
                ).any { it < 0 }
        )
    }
}

/**
 * In certain cases the server will send us an object file where value types that should be simple are
 * instead returned as complex objects.  This method expects to be given an object that has a cellType
 * parameter which controls parsing of a valid CellValue from the other object data values.  Valid types include
 * ABSTRACTDATETIME, CHECKBOX, DATE, DATETIME, DURATION, MULTIPICKLIST, PICKLIST, TEXT and USERREF, all others
 * will throw an error.
 */
@Suppress("CyclomaticComplexMethod")
internal fun CellValue.Companion.createComplexValueFromEventJsonObject(map: Map<*, *>): CellValue? {
    // `formulaDefinition` is checked before `cellType`. If it yields no image, parsing falls
    // through to the cell-type branches.
    map.findAndEnsureStringValue(key = "formulaDefinition")?.let { formulaDefinition ->
        CellValue.CellImageValue.createFromFormula(formulaDefinition)?.let {
            // This non-local return leaves the whole function, not only the `let` lambda.
            return it
        }
    }

    return when (map.getAndEnsureStringValue("cellType")) {
        "ABSTRACTDATETIME" -> map.findAndEnsureStringValue(key = "dataString")?.let { stringVal ->
            CellValue.StringValue(stringVal)
        } ?: map.findAndEnsureStringValue(key = "dataNumeric")?.let { numericVal ->
            CellValue.ProjectDateValue(numericVal.toDouble().toLong())
        }

        "CHECKBOX" -> map.findAndEnsureStringValue(key = "dataString")?.let { stringVal ->
            CellValue.StringValue(stringVal)
        } ?: map.findAndEnsureStringValue(key = "dataNumeric")?.let { numericVal ->
            CellValue.BooleanValue(numericVal.toDouble() == 1.0)
        }

        "DATE" -> map.findAndEnsureStringValue(key = "dataString")?.let { stringVal ->
            CellValue.StringValue(stringVal)
        } ?: map.findAndEnsureStringValue(key = "dataNumeric")?.let { numericVal ->
            CellValue.DateValue(numericVal.toDouble().toLong())
        }

        "DATETIME" -> map.findAndEnsureStringValue(key = "dataString")?.let { stringVal ->
            CellValue.StringValue(stringVal)
        } ?: map.findAndEnsureStringValue(key = "dataNumeric")?.let { numericVal ->
            CellValue.DateTimeValue(numericVal.toDouble().toLong())
        }

        "DURATION" -> map.findAndEnsureStringValue(key = "dataString")?.let { stringVal ->
            Json.parseToJsonElement(stringVal).let { element ->
                if (element is JsonPrimitive) {
                    // A bare JSON primitive in the duration string is kept as its text content.
                    // Any other element is read as a duration object.
                    CellValue.StringValue(element.content)
                } else {
                    // `jsonObject` throws if the parsed element is an array, so only objects reach
                    // the duration builder.
                    CellValue.ProjectDurationValue(
                        ProjectDuration.createFromEventJsonObject(element.jsonObject)
                    )
                }
            }
        }

        "MULTIPICKLIST" -> map.findAndEnsureStringValue(key = "dataString")?.let { stringVal ->
            Json.parseToJsonElement(stringVal).jsonArray
                .map { it.jsonPrimitive.content }
                .takeIf { it.isNotEmpty() }
                ?.let {
                    // An empty array gives null here, before the builder's empty check. Each array
                    // element must be a JSON primitive.
                    CellValue.MultiStringValue.createFromEventJsonObject(it)
                }
        }

        "PICKLIST" -> map.findAndEnsureStringValue(key = "dataString")?.let { stringVal ->
            CellValue.StringValue(stringVal)
        } ?: map.findAndEnsureStringValue(key = "dataNumeric")?.let { numericVal ->
            CellValue.DoubleValue(numericVal.toDouble())
        }

        "TEXT" -> map.findAndEnsureStringValue(key = "dataString")?.let { stringVal ->
            CellValue.StringValue(stringVal)
        } ?: map.findAndEnsureStringValue(key = "dataNumeric")?.let { numericVal ->
            CellValue.DoubleValue(numericVal.toDouble())
        }

        "USERREF" -> map.findAndEnsureStringValue(key = "dataString")?.let { stringVal ->
            if (map.findAndEnsureStringValue(key = "dataNumeric") != null) {
                // The string is taken as a contact email only when `dataNumeric` is also present.
                // Its numeric value is not used.
                CellValue.ContactValue(Contact(email = stringVal))
            } else {
                // A user reference without `dataNumeric` stays plain text, and a missing
                // `dataString` gives null.
                CellValue.StringValue(stringVal)
            }
        }

        else -> throw ResponseParsingException.BadType(" ${map.getAndEnsureStringValue("cellType")} not a valid objectValue complex type")
    }
}
