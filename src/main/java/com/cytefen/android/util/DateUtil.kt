package com.cytefen.android.util

import com.cytefen.smsheet.DateFormatter
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Minutes

/**
 * Helper used for formatting dates.
 * @param timestamp to format
 * @param includeTimeOfDay if set will include time of day
 * @return the formatted date
 */
fun getFormattedDateInPast(timestamp: Long, includeTimeOfDay: Boolean = false): String {
    // Both instants are in UTC, so the minute difference does not depend on the device zone.
    val then = DateTime(timestamp, DateTimeZone.UTC)
    val now = DateTime(DateTimeZone.UTC)
    // Times less than five minutes ahead are formatted as if they were now. Later ones get an
    // absolute date.
    return if (then.isAfter(now)) {  // in the future
        val minutesInFuture = Minutes.minutesBetween(now, then).minutes
        if (minutesInFuture < 5) {
            DateFormatter.formatPastEventTime(now, now)
        } else {
            if (includeTimeOfDay) DateFormatter.format(then) else DateFormatter.format(then.toLocalDate())
        }
    } else { // in the past
        val minutesInPast = Minutes.minutesBetween(then, now).minutes
        // Up to 1440 minutes in the past gives relative wording. Older times get an absolute date,
        // with the time only when includeTimeOfDay is set.
        if (minutesInPast <= 24 * 60) { // up to 1 day in the past
            DateFormatter.formatPastEventTime(now, then)
        } else {
            if (includeTimeOfDay) DateFormatter.format(then) else DateFormatter.format(then.toLocalDate())
        }
    }
}

/**
 * @return a formatted date based on the user's locale.
 */
fun getLocaleDate(epochTimestampMs: Long): String {
    val formatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
    // The date is taken in UTC, not the device zone, so 23:30 UTC shows the UTC calendar day.
    return Instant.ofEpochMilli(epochTimestampMs).atOffset(ZoneOffset.UTC)
        .toLocalDateTime().format(formatter)
}

/**
 * @return a formatted date time based on the user's locale.
 */
fun getLocaleDateTime(epochTimestampMs: Long): String {
    val formatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.SHORT)
    // Unlike getLocaleDate, this converts in the device's default zone.
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochTimestampMs), ZoneId.systemDefault())
        .format(formatter)
}

/**
 * Helper to get formatted date based on a date/time object and the locale of the device.
 */
fun getFormattedDate(date: Date): String {
    return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date)
}
