/*
 * Turns a CellValue into display text by dispatching on its subtype, mostly to formatter callbacks
 * held in the companion that the host assigns. Durations are formatted by the engine itself, and
 * booleans and multi-strings go through Formatter.shared. Each callback for a subtype must be set
 * before asString meets that subtype, because the `!!` calls throw NullPointerException while a
 * callback is still null.
 */
package com.cytefen.mobileshared.sheetengine.data.format

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.ProjectDuration
import com.cytefen.mobileshared.sheetengine.data.ProjectPredecessors
import com.cytefen.mobileshared.sheetengine.data.toNumber
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException

class CellValueFormatter {

    companion object {
        /**
         * Null until the host assigns it; every formatter is shared through the companion, so one
         * assignment serves all callers.
         */
        var formatDouble: ((value: Double, locale: String?) -> String)? = null
        var formatDate: ((date: Long, locale: String?) -> String)? = null
        var formatDateTime: ((date: Long, locale: String?) -> String)? = null
        var formatProjectDate: ((date: Long, locale: String?) -> String)? = null
        /**
         * The setter is private: the engine formats durations itself (see [durationText]); no host
         * formatter replaces it.
         */
        var formatProjectDuration: ((duration: ProjectDuration, locale: String?) -> String)? = { duration, _ -> durationText(duration) }
            private set

        /**
         * A duration as its amounts with their units, largest first, zero amounts left out: "3d",
         * "2w 1d", "4h 30m" (milliseconds count as a part of a second). Elapsed amounts are marked
         * "e" ("e2d"), a negative duration "-", and a milestone (no amount) is "0".
         */
        private fun durationText(duration: ProjectDuration): String {
            // Seconds and milliseconds are merged into one "s" amount, so no "ms" unit is ever
            // written.
            val parts = listOf(duration.weeks to "w", duration.days to "d", duration.hours to "h", duration.minutes to "m",
                duration.seconds + duration.milliseconds / 1000 to "s")
            // Worked case: 2 weeks, 1 day and nothing else keeps two parts and gives "2w 1d", or
            // "e2w e1d" when elapsed. Whole amounts drop ".0", while 1.5 hours stays "1.5h".
            val text = parts.filter { it.first != 0.0 }.joinToString(" ") { (amount, unit) ->
                (if (duration.elapsed) "e" else "") + (if (amount % 1.0 == 0.0) amount.toLong().toString() else amount.toString()) + unit
            }.ifEmpty { "0" }
            // The sign is added once, ahead of the whole text, as in "-e2d".
            return if (duration.negative) "-$text" else text
        }
        var formatProjectPredecessors: ((predecessors: ProjectPredecessors, locale: String?) -> String)? = null

        /**
         * The locale passed is always null. Contacts, multi-contacts and images use their own
         * stored text, and any other subtype throws IllegalArgumentException.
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

        /**
         * Only predecessor values convert; any other subtype throws IllegalArgumentException, not
         * the declared InvalidDataException.
         */
        @Throws(InvalidDataException::class)
        fun toNumber(cellValue: CellValue): Double {
            return when (cellValue) {
                is CellValue.ProjectPredecessorsValue -> cellValue.projectPredecessors.predecessors.toNumber()
                else -> throw IllegalArgumentException("CellValueFormatter does not support cell value")
            }
        }
    }
}
