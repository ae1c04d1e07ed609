/*
 * Refreshes stale offline form copies, with a state flow showing the refresh as running while it
 * works. Each due form is saved again in turn. One failure sets the run's label to failure but
 * does not stop the remaining forms; only a cancellation does. Once any form is due, the finally
 * block sends a single metrics event with the final label and clears the running flag.
 */
package com.cytefen.android.repositories.forms

import com.cytefen.android.framework.network.CallException
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

suspend fun FormsRepositoryImpl.refreshOfflineFormsBlock() {
    val now = getCurrentTime()
    // With the override set, the cutoff is now itself, so every stored form qualifies. Otherwise
    // it is one hour back: a now of 10,000,000 gives 6,400,000.
    val maxAge = now - TimeUnit.HOURS.toMillis(if (overrideProvider.alwaysRefreshOfflineFormsOnHomeRefresh) 0 else 1)
    val offlineForms = formsDao.getOfflineFormsOlderThan(maxAge)
    if (offlineForms.isEmpty()) {
        return
    }
    var metricsLabel = Label.NATIVE_FORM_OFFLINE_FORM_UPDATE_SUCCESS
    // This local function reads metricsLabel only when it is called, so it reports whatever label
    // the loop left behind.
    fun reportMetrics() {
        metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(
                Action.NATIVE_FORMS_OFFLINE_FORM_UPDATE, metricsLabel
            )
        )
        _offlineFormRefreshInProgressStateFlow.setValue(false)
    }
    try {
        _offlineFormRefreshInProgressStateFlow.setValue(true)
        offlineForms.forEach {
            // The try around each form lets the loop go on after that form throws.
            try {
                val success = saveOfflineForm(it.publishKey, it.queryString, now)
                if (success) {
                    lastRefreshTimeFlow.setValue(getCurrentTime())
                } else {
                    metricsProvider.reportEvent(
                        MetricsEvents.makeUIAction(
                            Action.NATIVE_FORMS_OFFLINE_REFRESH_UNSUPPORTED,
                        )
                    )
                    metricsLabel = Label.NATIVE_FORM_OFFLINE_FORM_UPDATE_FAILURE
                }
            } catch (exception: Exception) {
                metricsLabel = Label.NATIVE_FORM_OFFLINE_FORM_UPDATE_FAILURE
                if (exception is CallException && exception.errorCode == 1167) {
                    // Error code 1167: drop the offline copy of this form
                    formsDao.deleteOfflineForm(it.publishKey)
                }
                // The cancellation is rethrown after the label and deletion steps, which ends the
                // loop. Snooze is then skipped, but the finally block still reports.
                if (exception is CancellationException) {
                    throw exception
                }
            }
        }
        throttledRefreshFlag.snooze()
    } finally {
        reportMetrics()
    }
}
