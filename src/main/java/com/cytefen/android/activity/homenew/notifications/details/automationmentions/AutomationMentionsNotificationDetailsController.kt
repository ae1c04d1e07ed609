/*
 * Builds the details screen for an automation-mention notification and manages the screen's
 * lifetime. The constructor builds the view model from the summary item. The first doCreateView
 * obtains a bitmap cache from BitmapCacheRepository, and every view it creates shares that cache.
 * onDestroy hands the cache back before the superclass runs its own teardown. The controller also
 * reports a fixed metrics screen, supplies no action bar state and ignores activity results.
 */
package com.cytefen.android.activity.homenew.notifications.details.automationmentions

import android.content.Context
import android.content.Intent
import android.view.View
import com.cytefen.android.activity.homenew.notifications.details.DetailsController
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.model.Notifications
import com.cytefen.android.model.Session
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.model.cellimage.BitmapCacheRepository

class AutomationMentionsNotificationDetailsController(
    model: Notifications,
    item: NotificationSummary,
    listener: DetailsController.Listener
) : DetailsController<AutomationMentionsNotificationDetailsViewModel, AutomationMentionsNotificationDetailsViewModelData>(
    model, item, listener
) {
    /**
     * Taken from the model in init and used only to obtain the bitmap cache.
     */
    private val _session: Session
    /**
     * Null until the first doCreateView and null again after onDestroy, so a non-null value means
     * one obtain that still needs its release.
     */
    private var bitmapCache: BitmapCache? = null


    private val _viewModel: AutomationMentionsNotificationDetailsViewModel

    override fun reportMetricsScreen() {
        MetricsScreen.NOTIFICATION_DETAILS_AT_MENTION.report()
    }

    override fun onActionBarUpdate(): ActionBarState? {
        return null
    }

    override fun doCreateView(context: Context): View {
        // The cache is created at most once per controller, so every view created later reuses
        // it; onDestroy releases it.
        var bitmapCache = this.bitmapCache
        if (bitmapCache == null) {
            bitmapCache = BitmapCacheRepository.obtainBitmapCache(_session, context.resources.displayMetrics, 1)
            this.bitmapCache = bitmapCache
        }

        val result = AutomationMentionsNotificationDetailsView(
            context,
            _viewModel,
            bitmapCache
        )
        return result
    }

    override fun getViewModel(): AutomationMentionsNotificationDetailsViewModel = _viewModel

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Releases only if a cache was obtained, passing the same argument used to obtain it, so each
     * obtain gets one release. Clearing the field lets a later doCreateView obtain a fresh cache.
     */
    override fun onDestroy(isResumable: Boolean) {
        if (bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1)
            bitmapCache = null
        }

        super.onDestroy(isResumable)
    }

    /**
     * Constructor
     */
    init {
        _session = model.session
        // Only the summary item goes in, and the view reads whatever data the view model holds
        // later.
        _viewModel = AutomationMentionsNotificationDetailsViewModel(item)
    }
}
