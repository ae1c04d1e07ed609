/*
 * Turns maintenance headers from an HTTP response into a global maintenance event. Both headers
 * must be present. The date is parsed with a fixed pattern in US English, and the duration must be
 * an integer. If either value can't be parsed, the error is reported through MetricsReporter and
 * no event is posted.
 */
package com.cytefen.android.framework.maintenance

import com.cytefen.android.metrics.MetricsReporter

import java.util.Locale

import okhttp3.Headers

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

private val MAINTENANCE_DATE_FORMAT =
    DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss zzz").withLocale(Locale.US)

/**
 * Checks the response headers from OkHttp for "Maintenance-Pending" and "Maintenance-Duration" headers
 * and fires a maintenance scheduled event.
 *
 * Any errors in parsing the header are reported.
 */
fun handleMaintenanceNotification(headers: Headers) {
    val maintenancePending = headers["Maintenance-Pending"]
    val maintenanceDuration = headers["Maintenance-Duration"]
    // If either header is missing, the function returns without reporting anything.
    if (maintenancePending == null || maintenanceDuration == null) {
        return
    }

    val maintenanceDateTime: DateTime
    try {
        maintenanceDateTime = MAINTENANCE_DATE_FORMAT.parseDateTime(maintenancePending)
    } catch (ex: IllegalArgumentException) {
        MetricsReporter.getInstance().reportException(ex, "Unable to parse maintenance date %s", maintenancePending)
        return
    }

    val maintenanceDurationInt: Int
    try {
        // For example, "30" gives 30, while "30.5" or an empty value throws and is reported.
        maintenanceDurationInt = maintenanceDuration.toInt()
    } catch (ex: NumberFormatException) {
        MetricsReporter.getInstance().reportException(ex, "Unable to parse maintenance duration %s", maintenanceDuration)
        return
    }

    onMaintenance(maintenanceDateTime, maintenanceDurationInt)
}

/**
 * Fires a maintenance scheduled event
 */
fun onMaintenance(date: DateTime, duration: Int) {
    // Listeners on the global channel receive the parsed DateTime under "date" and the integer
    // under "duration".
    EventCenter.postEvent(EventCenter.GLOBAL, EventCenter.MAINTENANCE_SCHEDULED, Event().apply {
        setValue("date",date)
        setValue("duration",duration)
    })
}
