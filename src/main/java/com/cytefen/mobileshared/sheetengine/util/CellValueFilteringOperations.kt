/*
 * Decides whether one cell value contains another as text, ignoring case. The CellValue overload
 * of containsValue picks an overload by the runtime type of lhs, and each of those picks one by
 * the type of rhs. Every path ends in findString, with lhs as the text searched. A StringValue on
 * the left accepts all six supported types on the right, each turned into text, while the other
 * five types accept only a StringValue. Unsupported pairings, and any error thrown along the way,
 * yield false.
 */
package com.cytefen.mobileshared.sheetengine.util

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.CellImageValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.ContactValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.MultiContactValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.MultiStringValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.ProjectPredecessorsValue
import com.cytefen.mobileshared.sheetengine.data.CellValue.StringValue
import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.format.CellValueFormatter
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException

class CellValueFilteringOperations {

    /**
     * Forwards to containsValue, so failures surface as false.
     */
    @Throws(Exception::class)
    internal fun contains(lhs: CellValue, rhs: CellValue): Boolean {
        return containsValue(lhs, rhs)
    }

    @Throws(Exception::class)
    fun containsValue(lhs: CellValue, rhs: CellValue): Boolean {
        return try {
            // The calls below resolve by the smart-cast type of lhs to the per-type overloads that
            // take a CellValue rhs. The catch turns the InvalidDataException for any other type,
            // and errors from those calls, into false.
            when (lhs) {
                is StringValue -> containsValue(lhs, rhs)
                is ContactValue -> containsValue(lhs, rhs)
                is MultiContactValue -> containsValue(lhs, rhs)
                is MultiStringValue -> containsValue(lhs, rhs)
                is ProjectPredecessorsValue -> containsValue(lhs, rhs)
                is CellImageValue -> containsValue(lhs, rhs)
                else -> throw InvalidDataException("Invalid data type in comparison")
            }
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Reached for a StringValue lhs: any of the six listed rhs types is turned into text and
     * searched for inside lhs.string.
     */
    fun containsValue(lhs: StringValue, rhs: CellValue): Boolean {
        return try {
            // Each branch reaches the overload with both parameters typed, not this one again,
            // because the smart cast of rhs selects it.
            when (rhs) {
                is StringValue -> containsValue(lhs, rhs)
                is ContactValue -> containsValue(lhs, rhs)
                is MultiContactValue -> containsValue(lhs, rhs)
                is MultiStringValue -> containsValue(lhs, rhs)
                is ProjectPredecessorsValue -> containsValue(lhs, rhs)
                is CellImageValue -> containsValue(lhs, rhs)
                else -> throw InvalidDataException("Invalid data type in comparison")
            }
        } catch (e: Throwable) {
            false
        }
    }

    fun containsValue(lhs: StringValue, rhs: StringValue): Boolean {
        return findString(lhs.string, rhs.string)
    }

    fun containsValue(lhs: StringValue, rhs: ContactValue): Boolean {
        // A single contact is matched by its display name only, through stringize, while
        // multi-contacts go through CellValueFormatter.
        return findString(lhs.string, stringize(rhs.contact))
    }

    fun containsValue(lhs: StringValue, rhs: MultiContactValue): Boolean {
        return findString(lhs.string, CellValueFormatter.asString(rhs))
    }

    fun containsValue(lhs: StringValue, rhs: MultiStringValue): Boolean {
        return findString(lhs.string, CellValueFormatter.asString(rhs))
    }

    fun containsValue(lhs: StringValue, rhs: ProjectPredecessorsValue): Boolean {
        return findString(lhs.string, CellValueFormatter.asString(rhs))
    }

    fun containsValue(lhs: StringValue, rhs: CellImageValue): Boolean {
        return findString(lhs.string, CellValueFormatter.asString(rhs))
    }

    fun containsValue(lhs: ContactValue, rhs: CellValue): Boolean {
        return try {
            // With a non-string lhs, only a StringValue rhs is supported; every other rhs throws
            // and is caught, giving false. The same rule holds for the four types after this one.
            when (rhs) {
                is StringValue -> containsValue(lhs, rhs)
                else -> throw InvalidDataException("Invalid data type in comparison")
            }
        } catch (e: Throwable) {
            false
        }
    }

    fun containsValue(lhs: ContactValue, rhs: StringValue): Boolean {
        // Here the contact is formatted by CellValueFormatter rather than stringize, so the text
        // searched is whatever the formatter produces for it.
        return findString(CellValueFormatter.asString(lhs), rhs.string)
    }

    fun containsValue(lhs: MultiContactValue, rhs: CellValue): Boolean {
        return try {
            when (rhs) {
                is StringValue -> containsValue(lhs, rhs)
                else -> throw InvalidDataException("Invalid data type in comparison")
            }
        } catch (e: Throwable) {
            false
        }
    }

    fun containsValue(lhs: MultiContactValue, rhs: StringValue): Boolean {
        return findString(CellValueFormatter.asString(lhs), rhs.string)
    }

    fun containsValue(lhs: MultiStringValue, rhs: CellValue): Boolean {
        return try {
            when (rhs) {
                is StringValue -> containsValue(lhs, rhs)
                else -> throw InvalidDataException("Invalid data type in comparison")
            }
        } catch (e: Throwable) {
            false
        }
    }

    fun containsValue(lhs: MultiStringValue, rhs: StringValue): Boolean {
        return findString(CellValueFormatter.asString(lhs), rhs.string)
    }

    fun containsValue(lhs: ProjectPredecessorsValue, rhs: CellValue): Boolean {
        return try {
            when (rhs) {
                is StringValue -> containsValue(lhs, rhs)
                else -> throw InvalidDataException("Invalid data type in comparison")
            }
        } catch (e: Throwable) {
            false
        }
    }

    fun containsValue(lhs: ProjectPredecessorsValue, rhs: StringValue): Boolean {
        return findString(CellValueFormatter.asString(lhs), rhs.string)
    }

    fun containsValue(lhs: CellImageValue, rhs: CellValue): Boolean {
        return try {
            when (rhs) {
                is StringValue -> containsValue(lhs, rhs)
                else -> throw InvalidDataException("Invalid data type in comparison")
            }
        } catch (e: Throwable) {
            false
        }
    }

    fun containsValue(lhs: CellImageValue, rhs: StringValue): Boolean {
        return findString(CellValueFormatter.asString(lhs), rhs.string)
    }

    /**
     * Case-insensitive substring test: findString("Quarterly Report", "REPORT") is true, while
     * findString("Report", "Quarterly Report") is false, so the order of arguments matters.
     */
    fun findString(lhs: String, rhs: String): Boolean {
        return lhs.contains(rhs, ignoreCase = true)
    }

    /**
     * Two contacts with the same displayName give the same text here.
     */
    fun stringize(contact: Contact): String {
        return contact.displayName
    }
}
