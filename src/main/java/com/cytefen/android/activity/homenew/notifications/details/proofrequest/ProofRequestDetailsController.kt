/*
 * Controls the proof request details screen. It owns a ProofRequestDetailsViewModel built from the
 * notification item, and a BitmapCache that doCreateView passes to ProofRequestNotificationView.
 * The cache is obtained from BitmapCacheRepository under id 1 and released under the same id in
 * onDestroy, so the two calls must stay paired.
 */
package com.cytefen.android.activity.homenew.notifications.details.proofrequest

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

class ProofRequestDetailsController(model: Notifications, item: NotificationSummary, listener: DetailsController.Listener) :
    DetailsController<ProofRequestDetailsViewModel, ProofRequestDetailsViewModelData>(model, item, listener) {

    private val _session: Session = model.session
    /**
     * Created once with the controller, so every view that doCreateView builds shares the same
     * view model.
     */
    private val _viewModel: ProofRequestDetailsViewModel = ProofRequestDetailsViewModel(item)

    /**
     * Null until the first doCreateView, and null again after onDestroy.
     */
    private var bitmapCache: BitmapCache? = null

    /**
     * The cache is created once and reused if the view is created again. It is closed in
     * onDestroy.
     */
    override fun doCreateView(context: Context): View {
        if (bitmapCache == null) {
            bitmapCache = BitmapCacheRepository.obtainBitmapCache(_session, context.resources.displayMetrics, 1)
        }

        // The !! cannot fail here, because the field was assigned just above whenever it was null.
        return ProofRequestNotificationView(context, _viewModel, bitmapCache!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // nothing
    }

    override fun getViewModel(): ProofRequestDetailsViewModel {
        return _viewModel
    }

    override fun onDestroy(isResumable: Boolean) {
        // Releases the cache only if one was obtained. Clearing the field makes a later
        // doCreateView create a new one.
        if (bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1)
            bitmapCache = null
        }

        super.onDestroy(isResumable)
    }

    override fun onActionBarUpdate(): ActionBarState? {
        return null
    }

    override fun reportMetricsScreen() {
        MetricsScreen.NOTIFICATION_DETAILS_PROOF_REQUEST.report()
    }

}
