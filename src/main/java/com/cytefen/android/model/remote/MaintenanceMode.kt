/*
 * Reads the "Maintenance-Pending" and "Maintenance-Duration" headers from an HTTP response, parses
 * them into a date and an integer duration, and posts a global maintenance-scheduled event
 * carrying both. If either header is missing, nothing happens. If either value fails to parse, the
 * failure is reported to metrics and no event is posted.
 */
package com.cytefen.android.model.remote

import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.EventCenter
import com.cytefen.android.model.events.Event

import java.util.Locale

import okhttp3.Headers

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * Locale.US fixes the English day and month names the pattern expects, so parsing does not depend
 * on the device locale.
 */
private val MAINTENANCE_DATE_FORMAT: DateTimeFormatter =
    DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss zzz").withLocale(Locale.US)

fun handleMaintenanceNotification(headers: Headers): Unit {
    val maintenanceHeaderValue = headers["Maintenance-Pending"]
    val maintenanceDurationStr = headers["Maintenance-Duration"]

    if (maintenanceHeaderValue != null && maintenanceDurationStr != null) {
        val dateStr = maintenanceHeaderValue

        val date: DateTime
        try {
            date = MAINTENANCE_DATE_FORMAT.parseDateTime(dateStr)
        } catch (e: IllegalArgumentException) {
            MetricsReporter.getInstance().reportException(
                e,
                false,
                "Unable to parse maintenance date %s",
                dateStr
            )
            return
        }

        val durationStr = maintenanceDurationStr

        val duration: Int
        try {
            // A non-numeric value such as "30m" throws here and ends the call before any event is
            // posted.
            duration = Integer.parseInt(durationStr)
        } catch (e: NumberFormatException) {
            MetricsReporter.getInstance().reportException(
                e,
                false,
                "Unable to parse maintenance duration %s",
                durationStr
            )
            return
        }

        onMaintenance(date, duration)
    }
}
private fun onMaintenance(date: DateTime, duration: Int) {
    val event = Event()
    event.setValue("date", date)
    event.setValue("duration", duration)

    // Listeners read the DateTime under "date" and the Int under "duration".
    EventCenter.postEvent(EventCenter.GLOBAL, EventCenter.MAINTENANCE_SCHEDULED, event)
}
