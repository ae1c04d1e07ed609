package com.cytefen.mobileshared.sheetengine.data.format

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.ProjectDuration
import com.cytefen.mobileshared.sheetengine.data.ProjectPredecessors
import com.cytefen.mobileshared.sheetengine.data.toNumber
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException

class CellValueFormatter {

    /**
     * Each hook is null until assigned. If the hook for a value's type is unset, asString throws
     * NullPointerException through !!.
     */
    companion object {
        var formatDouble: ((value: Double, locale: String?) -> String)? = null
        var formatDate: ((date: Long, locale: String?) -> String)? = null
        var formatDateTime: ((date: Long, locale: String?) -> String)? = null
        var formatProjectDate: ((date: Long, locale: String?) -> String)? = null
        /**
         * The setter is private, so only code inside this companion can assign this hook.
         */
        var formatProjectDuration: ((duration: ProjectDuration, locale: String?) -> String)? = null
            private set
        var formatProjectPredecessors: ((predecessors: ProjectPredecessors, locale: String?) -> String)? = null

        /**
         * Every hook gets a null locale. Value types not listed below throw
         * IllegalArgumentException.
         */
        fun asString(cellValue: CellValue): String {
            return when (cellValue) {
                is CellValue.DoubleValue -> formatDouble!!.invoke(cellValue.value, null)
                is CellValue.BooleanValue -> Formatter.shared.toEditString(cellValue)
                is CellValue.DateValue -> formatDate!!.invoke(cellValue.millisecondsValue, null)
                is CellValue.DateTimeValue -> formatDateTime!!.invoke(cellValue.millisecondsValue, null)
                is CellValue.ProjectDateValue -> formatProjectDate!!.invoke(cellValue.millisecondsValue, null)
                is CellValue.ProjectDurationValue -> formatProjectDuration!!.invoke(cellValue.duration, null)
                is CellValue.ProjectPredecessorsValue -> formatProjectPredecessors!!.invoke(cellValue.projectPredecessors, null)
                is CellValue.ContactValue -> cellValue.contact.displayName
                is CellValue.MultiContactValue -> cellValue.displayValue
                is CellValue.MultiStringValue -> Formatter.shared.toString(cellValue)
                is CellValue.CellImageValue -> cellValue.altText
                else -> throw IllegalArgumentException("CellValueFormatter does not support cell value")
            }
        }

        @Throws(InvalidDataException::class)
        fun toNumber(cellValue: CellValue): Double {
            return when (cellValue) {
                is CellValue.ProjectPredecessorsValue -> cellValue.projectPredecessors.predecessors.toNumber()
                else -> throw IllegalArgumentException("CellValueFormatter does not support cell value")
            }
        }
    }
}
