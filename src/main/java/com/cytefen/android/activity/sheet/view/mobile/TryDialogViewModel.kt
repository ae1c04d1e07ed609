package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.util.PersistentFlag
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the logic of the mobile view onboarding dialog and its follow-up toast.
 */
internal class TryDialogViewModel(
    private val showDialogPersistentFlag: PersistentFlag,
    private val initMobileViewMode: () -> Unit,
    private val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Runs on the caller's thread, unlike the suspend methods. The flag is completed before
     * initMobileViewMode runs, so the dialog is not offered again.
     */
    internal fun accept() {
        showDialogPersistentFlag.markComplete()
        MetricsEvents.makeUIAction(Action.MOBILE_VIEW_ONBOARDING_CUSTOMIZE_IT_TAPPED).report()
        initMobileViewMode()
    }

    /**
     * Also called from postponeOrDecline, where it runs on backgroundDispatcher.
     */
    internal fun decline() {
        showDialogPersistentFlag.markComplete()
    }

    internal suspend fun postpone() {
        withContext(backgroundDispatcher) {
            // closing the toast snoozes the flag and uses up one of the remaining shows
            showDialogPersistentFlag.snooze()
            showDialogPersistentFlag.decrement()
            MetricsEvents.makeUIAction(Action.MOBILE_VIEW_ONBOARDING_TOAST_CLOSED_TAPPED).report()
        }
    }

    internal suspend fun postponeOrDecline() {
        withContext(backgroundDispatcher) {
            // only the first time (remaining count still 3) is a postpone; afterwards it declines
            val remainingCount = showDialogPersistentFlag.getRemainingCount()
            // Any other count, including one above 3, counts as a repeat show and declines for
            // good.
            if (remainingCount != 3) {
                /** not first time, decline */
                decline()
                MetricsEvents.makeUIAction(Action.MOBILE_VIEW_ONBOARDING_DONT_SHOW_ME_TAPPED).report()
            } else {
                /** first time: snooze and use up one of the remaining shows */
                showDialogPersistentFlag.snooze()
                showDialogPersistentFlag.decrement()
                MetricsEvents.makeUIAction(Action.MOBILE_VIEW_ONBOARDING_REMINDME_TAPPED).report()
            }
        }
    }

    internal suspend fun getRemainingCount(): Int {
        return withContext(backgroundDispatcher) {
            showDialogPersistentFlag.getRemainingCount()
        }
    }

    /**
     * Returns the flag's value, read on backgroundDispatcher, which defaults to Dispatchers.IO.
     */
    internal suspend fun shouldShown(): Boolean {
        return withContext(backgroundDispatcher) {
            showDialogPersistentFlag.get()
        }
    }

    internal suspend fun markFeatureTried() {
        withContext(backgroundDispatcher) {
            showDialogPersistentFlag.markComplete()
        }
    }
}
