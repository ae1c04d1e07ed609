package com.cytefen.mobileshared.sheetengine.util

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException
import com.cytefen.mobileshared.sheetengine.filtering.CalculationContext

/**
 * Compares two CellValues to determine if they have the same content.
 * This is used by filtering when running a "contains any" or "contains all" comparison.
 * Differs slightly from the logical comparator in how it handles "equal" vs "contains" comparisons.
 * @param context The context information (e.g. timezone) to use when comparing dates.
 */
internal class SetEqualsComparator(
    semantics: LogicalComparator.ComparisonSemantics,
    context: CalculationContext,
    private val setSize: Int,
) {
    private val logicalComparator = LogicalComparator(semantics, context)

    internal fun equals(lhs: CellValue, rhs: CellValue): Boolean = compare(lhs, rhs)

    /**
     * Compares two CellValues to determine they are the same value.
     * @param lhs The first of the two CellValues to use.
     * @param rhs The second of the two CellValues to use.
     * @return Whether the values are always the same; false if not always the same (e.g. due to calculation errors).
     */
    fun compare(lhs: CellValue, rhs: CellValue): Boolean {
        // Any exception from a nested compare becomes false. This includes the
        // InvalidDataException thrown for unsupported type pairs, so callers never see it.
        return try {
            // Only contact, multi-contact and multi-string left-hand values are handled. Every
            // other left-hand type is never equal.
            when (lhs) {
                is CellValue.ContactValue -> compare(lhs, rhs)
                is CellValue.MultiContactValue -> compare(lhs, rhs)
                is CellValue.MultiStringValue -> compare(lhs, rhs)
                else -> false
            }
        } catch (e: Throwable) {
            /* we could not determine the contental equality */
            false
        }
    }

    fun compare(lhs: CellValue.ContactValue, rhs: CellValue): Boolean {
        // Unsupported right-hand types throw. The catch in compare(CellValue, CellValue) turns
        // that into false.
        return when (rhs) {
            is CellValue.StringValue -> compare(lhs, rhs)
            is CellValue.ContactValue -> compare(lhs, rhs)
            else -> throw InvalidDataException("Invalid data type in comparison")
        }
    }

    fun compare(lhs: CellValue.ContactValue, rhs: CellValue.StringValue): Boolean {
        return logicalComparator.equals(lhs, rhs)
    }

    fun compare(lhs: CellValue.ContactValue, rhs: CellValue.ContactValue): Boolean {
        return logicalComparator.equals(lhs, rhs)
    }

    fun compare(lhs: CellValue.MultiContactValue, rhs: CellValue): Boolean {
        return when (rhs) {
            is CellValue.StringValue -> compare(lhs, rhs)
            is CellValue.ContactValue -> compare(lhs, rhs)
            else -> throw InvalidDataException("Invalid data type in comparison")
        }
    }

    fun compare(lhs: CellValue.MultiContactValue, rhs: CellValue.StringValue): Boolean {
        // Matches only when the list holds exactly setSize contacts, and then one equal contact is
        // enough. For example, with setSize 1, [a] matches a but [a, b] never does.
        if (lhs.contacts.count() != setSize) return false
        lhs.contacts.forEach {
            if (logicalComparator.equals(CellValue.ContactValue(it), rhs)) return true
        }
        return false
    }

    fun compare(lhs: CellValue.MultiContactValue, rhs: CellValue.ContactValue): Boolean {
        // Same rule as the string overload: the count must equal setSize, then any single equal
        // contact matches.
        if (lhs.contacts.count() != setSize) return false
        lhs.contacts.forEach {
            if (logicalComparator.equals(CellValue.ContactValue(it), rhs)) return true
        }
        return false
    }

    fun compare(lhs: CellValue.MultiStringValue, rhs: CellValue): Boolean {
        return when (rhs) {
            is CellValue.StringValue -> compare(lhs, rhs)
            is CellValue.MultiStringValue -> compare(lhs, rhs)
            else -> throw InvalidDataException("Invalid data type in comparison")
        }
    }

    fun compare(lhs: CellValue.MultiStringValue, rhs: CellValue.StringValue): Boolean {
        // The value count must equal setSize before any single value can match the right-hand
        // string.
        if (lhs.values.count() != setSize) return false
        lhs.values.forEach {
            if (logicalComparator.equals(CellValue.StringValue(it), rhs)) return true
        }
        return false
    }

    /**
     * Set-to-set is left to the logical comparator, with no setSize check.
     */
    fun compare(lhs: CellValue.MultiStringValue, rhs: CellValue.MultiStringValue): Boolean {
        return logicalComparator.equals(lhs, rhs)
    }
}
