/*
 * Defines the closed set of cell value kinds, each subclass wrapping one payload and overriding
 * equals to compare payloads. Text is compared case-insensitively in StringValue, but
 * MultiStringValue orders its strings case-sensitively, with isEqualUnordered as a separate
 * case-insensitive, order-free check. Time values are stored as epoch milliseconds, and the shared
 * companion clock supplies the current time to DateTimeValue.today and DateValue.localToday. Date
 * values are normalized either through UnixTime.floor by a day or by taking the local midnight,
 * and contact lists can be deduplicated and sorted when built.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.UnixDuration
import com.cytefen.mobileshared.sheetengine.util.UnixTime
import com.cytefen.mobileshared.sheetengine.util.plus
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Abstract superclass of the actual cell value classes.
 */
sealed class CellValue {
    class StringValue(val string: String) : CellValue(), Comparable<StringValue> {
        override fun compareTo(other: StringValue)
            = string.compareTo(other.string, true)

        override fun equals(other: Any?)
            = other is StringValue && this.compareTo(other) == 0

        /**
         * Folding each character through upper then lower case keeps hashCode consistent with the
         * case-insensitive equals, so values differing only in case hash alike.
         */
        override fun hashCode()
            = string.map { it.uppercaseChar().lowercaseChar() }.hashCode()
    }

    class MultiStringValue(val values:List<String>) : CellValue(), Comparable<MultiStringValue> {
        /**
         * Compares element by element, case-sensitively; if one list is a prefix of the other, the
         * longer sorts later, e.g. ["a","b"] against ["a"] stops at ix 1 and returns 1.
         */
        override fun compareTo(other: MultiStringValue): Int {
            var ix = 0
            while (ix<values.size && ix<other.values.size) {
                val diff = values[ix].compareTo(other.values[ix])
                if (diff != 0) return diff
                ix++
            }
            if (ix<values.size) return 1
            if (ix<other.values.size) return -1
            return 0
        }

        override fun equals(other: Any?) = other is MultiStringValue && this.compareTo(other) == 0

        /**
         * Returns true if this MultiStringValue is equivalent to the other one, compared without
         * regard to order, and with case-insensitive string comparisons.
         */
        internal fun isEqualUnordered(other: MultiStringValue): Boolean {
            if (values.size != other.values.size) return false
            // For each string, its case-insensitive count must match in both lists, so
            // ["A","b","b"] equals ["B","a","B"], but ["a","a","b"] does not equal ["a","b","b"].
            for (ix in values) if (other.values.count { it.equals(ix, true) } != values.count { it.equals(ix, true) }) return false
            return true
        }

        companion object {
        }
    }

    companion object {
        /**
         * Read by both today() and localToday(), so assigning another Clock changes what they
         * treat as now.
         */
        internal var clock: Clock = Clock.System
    }

    class BooleanValue(val boolean: Boolean) : CellValue() {
        override fun equals(other: Any?) = other is BooleanValue && this.boolean == other.boolean
    }

    class DateTimeValue(val millisecondsValue: Long) : CellValue(), Comparable<DateTimeValue> {
        override fun compareTo(other: DateTimeValue) = millisecondsValue.compareTo(other.millisecondsValue)
        override fun equals(other: Any?) = other is DateTimeValue && this.compareTo(other) == 0

        companion object {
            /**
             * Returns a [DateTimeValue] for the current time.
             */
            internal fun today() = DateTimeValue(clock.now().toEpochMilliseconds())
        }
    }

    class ProjectDateValue(val millisecondsValue: Long) : CellValue(), Comparable<ProjectDateValue> {
        override fun compareTo(other: ProjectDateValue) = millisecondsValue.compareTo(other.millisecondsValue)
        override fun equals(other: Any?) = other is ProjectDateValue && this.compareTo(other) == 0
    }

    class ProjectDurationValue(val duration: ProjectDuration) : CellValue() {
        override fun equals(other: Any?) = other is ProjectDurationValue && this.duration == other.duration

        companion object
    }

    class ProjectPredecessorsValue(val projectPredecessors: ProjectPredecessors) : CellValue() {
        override fun equals(other: Any?) = other is ProjectPredecessorsValue && this.projectPredecessors == other.projectPredecessors

        companion object
    }

    class CellImageValue(
            val altText: String,
            val imageId: String,
            val height: Int,
            val width: Int,
            val filename: String
    ) : CellValue() {
        override fun equals(other: Any?) = other is CellImageValue
                && this.altText == other.altText
                && this.imageId == other.imageId
                && this.height == other.height
                && this.width == other.width
                && this.filename == other.filename

        /**
         * The regex is anchored to the whole formula and has five capture groups: two quoted
         * strings, two digit runs that may be empty, then a final quoted string.
         */
        companion object {
            /**
             * Matches a =SYS_CELLIMAGE(...) cell formula.
             */
            val regex = Regex("""^=SYS_CELLIMAGE\(\s*"([^"]*)"\s*,\s*"([^"]*)"\s*,\s*([\d]*)\s*,\s*([\d]*)\s*,\s*"([^"]*)"\s*\)$""")
        }
    }

    class DateValue(val millisecondsValue: Long) : CellValue(), Comparable<DateValue> {
        /**
         * The sum goes through UnixTime.floor with a day unit, the same normalization
         * dateFromMilliseconds applies.
         */
        operator fun plus(increment: UnixDuration) = DateValue((UnixTime.floor(millisecondsValue + increment, UnixDuration.day)))
        override fun compareTo(other: DateValue) = millisecondsValue.compareTo(other.millisecondsValue)
        override fun equals(other: Any?) = other is DateValue && this.compareTo(other) == 0

        companion object {
            /**
             * Returns a [DateValue] for the current local date (as a Unix epoch date-time
             * in UTC)
             */
            internal fun localToday(): DateValue {
                return localDateOf(clock.now().toEpochMilliseconds())
            }

            internal fun localDateOf(millisecondsValue: Long): DateValue {
                // The instant is first read in the device's zone, so the chosen day depends on the
                // system default time zone.
                val localDateTime = Instant.fromEpochMilliseconds(millisecondsValue).toLocalDateTime(
                    TimeZone.currentSystemDefault())

                // Keeping only year, month and day and then reading that midnight as UTC gives a
                // UTC-midnight value for the local date: 03:00 UTC in a UTC−5 zone is 22:00 the
                // previous day, giving 00:00 UTC of that previous day.
                val dateTime = LocalDateTime(localDateTime.year, localDateTime.month, localDateTime.dayOfMonth, 0, 0, 0, 0)
                return DateValue(dateTime.toInstant(TimeZone.UTC).toEpochMilliseconds())
            }

            internal fun dateFromMilliseconds(millisecondsValue: Long) = DateValue(UnixTime.floor(millisecondsValue, UnixDuration.day))
        }
    }

    class DoubleValue(val value: Double) : CellValue() {
        override fun equals(other: Any?) = other is DoubleValue && this.value == other.value
    }

    class ContactValue(val contact: Contact) : CellValue() {
        override fun equals(other: Any?) = other is ContactValue && this.contact == other.contact
    }

    class MultiContactValue(contacts: List<Contact>, fromServer: Boolean = true) : CellValue() {
        /**
         * Computed on first access from the constructor argument, joined with ", ".
         */
        val displayValue by lazy {makeDisplayName(contacts)}
        /**
         * Only lists not marked as coming from the server are deduplicated and sorted; server
         * lists keep their given order and duplicates.
         */
        val contacts = if (!fromServer) normalize(contacts) else contacts

        override fun equals(other: Any?) = other is MultiContactValue && this.contacts == other.contacts

        companion object {
            fun normalize(contacts: List<Contact>): List<Contact> {
                val emailAddresses = hashSetOf<String>()
                val result = mutableListOf<Contact>()
                // The first contact with a given email is kept, and later ones with the same email
                // are dropped.
                for (ix in contacts) if (emailAddresses.add(ix.email)) result.add(ix)
                // The sort is by display name, ignoring case, and it is stable, so contacts whose
                // names compare equal keep the order they had after deduplication.
                return result.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.displayName })
            }

            fun makeDisplayName(contacts: List<Contact>): String {
                return contacts.joinToString(", ") { it.displayName }
            }

        }
    }
}
