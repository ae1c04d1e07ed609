/*
 * Holds a duration as separate unit amounts plus a sign flag and an elapsed flag. value() folds
 * the units into one signed millisecond count. valueAsDays divides that count by a 24-hour day.
 * The two workday methods instead convert against the calendar in a CalculationContext. Equality
 * and hashing cover every field, including both flags.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.filtering.CalculationContext
import com.cytefen.mobileshared.sheetengine.util.UnixDuration

/**
 * the representation of Time provided by the server
 */
class Duration(
    val elapsed: Boolean = false, // true if this duration was created within an elapsed format context. otherwise, false.
    val weeks: Double = 0.0,
    val days: Double = 0.0,
    val hours: Double = 0.0,
    val minutes: Double = 0.0,
    val seconds: Double = 0.0,
    val milliseconds: Double = 0.0,
    val negative: Boolean = false // true if the value is negative (and false if positive).
) {
    /**
     * Lets callers leave out the sign, so a duration built through it is always positive.
     */
    constructor(
        elapsed: Boolean = false,
        weeks: Double = 0.0,
        days: Double = 0.0,
        hours: Double = 0.0,
        minutes: Double = 0.0,
        seconds: Double = 0.0,
        milliseconds: Double = 0.0
    ) : this(elapsed, weeks, days, hours, minutes, seconds, milliseconds, false)

    /**
     * The sign is applied only after the units are summed, so unit fields are expected to hold
     * magnitudes.
     */
    fun convertSign(): Double {
        return if (negative) -1.0 else 1.0
    }

    fun value() : UnixDuration {
        // Example: weeks 1 and hours 2 give 604,800,000 + 7,200,000 = 612,000,000 ms; toLong then
        // drops any fractional millisecond.
        val ms = 604_800_000.0 * weeks + 86_400_000.0 * days + 3_600_000.0 * hours + 60_000.0 * minutes + 1_000.0 * seconds + milliseconds
        return UnixDuration((ms * convertSign()).toLong())
    }

    fun valueAsDays() : Double {
        // Uses a 24-hour calendar day, not a workday: 129,600,000 ms gives 1.5.
        return (value().millisecondsValue / 86_400_000.0)
    }

    /**
     * returns the duration in workdays; elapsed durations are counted in calendar days
     */
    fun totalWorkDaysForFormula(context: CalculationContext) : Double {
        // Elapsed durations ignore the workday calendar entirely.
        if (elapsed) {
            return valueAsDays()
        }
        // Example, with 5 workdays and an 8-hour workday: weeks 1 and hours 4 give 5 + 14,400,000
        // / 28,800,000 = 5.5.
        return (weeks * context.calendar.workdays.count() + days +
            (hours * 3_600_000 + minutes * 60_000 + seconds * 1_000 + milliseconds) / context.calendar.workdayDuration.millisecondsValue) * convertSign()
    }

    /**
     * returns the numerical value of the Duration (sign-aware) in workdays
     */
    fun totalWorkDaysForFilter(context: CalculationContext) : Double {
        var result = 0.0

        if (elapsed) {
            // Unlike the formula variant, the elapsed total is divided by the workday length, so
            // 24 elapsed hours with an 8-hour workday gives 3.0; value() already carries the sign.
            result = (value().millisecondsValue.toDouble() / context.calendar.workdayDuration.millisecondsValue)
        } else {
            result += (weeks * context.calendar.workdays.count() + days +
                (hours * 3_600_000 + minutes * 60_000 + seconds * 1_000 + milliseconds) / context.calendar.workdayDuration.millisecondsValue) * convertSign()
        }

        return result
    }

    /**
     * Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
     * equals consistent with hashCode.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is Duration -> false
        this.elapsed != other.elapsed -> false
        this.weeks.compareTo(other.weeks) != 0 -> false
        this.days.compareTo(other.days) != 0 -> false
        this.hours.compareTo(other.hours) != 0 -> false
        this.minutes.compareTo(other.minutes) != 0 -> false
        this.seconds.compareTo(other.seconds) != 0 -> false
        this.milliseconds.compareTo(other.milliseconds) != 0 -> false
        this.negative != other.negative -> false
        else -> true
    }

    override fun hashCode(): Int {
        var result = elapsed.hashCode()
        result = 31 * result + weeks.hashCode()
        result = 31 * result + days.hashCode()
        result = 31 * result + hours.hashCode()
        result = 31 * result + minutes.hashCode()
        result = 31 * result + seconds.hashCode()
        result = 31 * result + milliseconds.hashCode()
        result = 31 * result + negative.hashCode()
        return result
    }

    override fun toString(): String {
        return "Duration(" +
                "elapsed=$elapsed, " +
                "weeks=$weeks, " +
                "days=$days, " +
                "hours=$hours, " +
                "minutes=$minutes, " +
                "seconds=$seconds, " +
                "milliseconds=$milliseconds, " +
                "negative=$negative)"
    }

    companion object
}
