/*
 * Answers whether a multi-value or contact cell holds a given string or contact, passing each
 * element test to LogicalComparator.equals. The entry compare dispatches on the left side's
 * runtime type and then on the right side's. Pairs without a branch throw InvalidDataException,
 * which the outer runCatching turns into false. Multi-value cells are scanned element by element
 * and the scan stops at the first match.
 */
package com.cytefen.mobileshared.sheetengine.util

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException
import com.cytefen.mobileshared.sheetengine.filtering.CalculationContext

/**
 * A more lenient comparison used for checking predicates such as set.contains(1).
 */
internal class SetContainsComparator(
    semantics: LogicalComparator.ComparisonSemantics,
    context: CalculationContext
) {
    /**
     * It is built once from the constructor's semantics and context, so every check made through
     * this instance uses the same equality rules.
     */
    @JvmField
    val logicalComparator = LogicalComparator(semantics, context)

    /**
     * If lhs is a set type and rhs is a primitive element type returns whether the set contains the provided element.
     *
     * If an exception is thrown during this operation, the comparison will return false.
     *
     * @return true if lhs.contains(rhs), false otherwise.
     */
    internal fun contains(lhs: CellValue, rhs: CellValue): Boolean {
        return compare(lhs, rhs)
    }

    /**
     * runCatching catches any Throwable from the dispatch, including failures inside
     * LogicalComparator.equals. A StringValue on the left or a number on the right therefore gives
     * false instead of an error.
     */
    fun compare(lhs: CellValue, rhs: CellValue): Boolean {
        return runCatching {
            when (lhs) {
                is CellValue.MultiStringValue -> compare(lhs, rhs)
                is CellValue.MultiContactValue -> compare(lhs, rhs)
                is CellValue.ContactValue -> compare(lhs, rhs)
                else -> {
                    throw InvalidDataException("Invalid data type in comparison")
                }
            }
        }.getOrDefault(false)
    }

    /**
     * A single contact acts as a one-element set. Called directly rather than through
     * compare(CellValue, CellValue), this overload throws InvalidDataException instead of
     * returning false.
     */
    fun compare(
        lhs: CellValue.ContactValue,
        rhs: CellValue
    ): Boolean {
        return when (rhs) {
            is CellValue.StringValue -> compare(lhs, rhs)
            is CellValue.ContactValue -> compare(lhs, rhs)
            else -> {
                throw InvalidDataException("Invalid data type in comparison")
            }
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
            else -> {
                throw InvalidDataException("Invalid data type in comparison")
            }
        }
    }

    /**
     * Each contact is wrapped in a ContactValue so the same equals used for single contacts
     * applies. An empty contacts list gives false.
     */
    fun compare(lhs: CellValue.MultiContactValue, rhs: CellValue.StringValue): Boolean {
        lhs.contacts.forEach { element ->
            if (logicalComparator.equals(CellValue.ContactValue(element), rhs)) {
                return true
            }
        }
        return false
    }

    fun compare(
        lhs: CellValue.MultiContactValue,
        rhs: CellValue.ContactValue
    ): Boolean {
        lhs.contacts.forEach { element ->
            if (logicalComparator.equals(CellValue.ContactValue(element), rhs)) {
                return true
            }
        }
        return false
    }

    /**
     * Only a StringValue can be looked for in a multi-string cell. A ContactValue on the right
     * throws, and the entry compare reads that as false.
     */
    fun compare(
        lhs: CellValue.MultiStringValue,
        rhs: CellValue
    ): Boolean {
        return when (rhs) {
            is CellValue.StringValue -> compare(lhs, rhs)
            else -> throw InvalidDataException("Invalid data type in comparison")
        }
    }

    /**
     * Returns on the first match. For values ["a", "b"] and rhs "b", it stops after two equals
     * calls.
     */
    fun compare(lhs: CellValue.MultiStringValue, rhs: CellValue.StringValue): Boolean {
        lhs.values.forEach {
            if (logicalComparator.equals(CellValue.StringValue(it), rhs)) {
                return true
            }
        }
        return false
    }
}
