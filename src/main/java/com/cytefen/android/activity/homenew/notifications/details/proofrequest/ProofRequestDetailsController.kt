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
    private val _viewModel: ProofRequestDetailsViewModel = ProofRequestDetailsViewModel(item)

    companion object {
        // The same id is passed to obtain and release, which keeps the two calls paired.
        private const val BITMAP_CACHE_ID: Int = 1
    }

    private var bitmapCache: BitmapCache? = null

    /**
     * The cache is obtained once and reused if the view is created again. It is released in
     * onDestroy.
     */
    override fun doCreateView(context: Context): View {
        if (bitmapCache == null) {
            bitmapCache = BitmapCacheRepository.obtainBitmapCache(_session, context.resources.displayMetrics, BITMAP_CACHE_ID)
        }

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
        // doCreateView obtain a new one.
        if (bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(BITMAP_CACHE_ID)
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
