/*
 * Drives the sharing invitation details screen. It builds the view model from the notification
 * summary and the session collator, and creates the view when asked. It obtains a bitmap cache
 * lazily on the first view creation, so the view's face view can load avatars, and releases it on
 * destroy. Metrics reporting names the sharing details screen.
 */
package com.cytefen.android.activity.homenew.notifications.details.sharing;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytefen.android.activity.homenew.notifications.details.DetailsController;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.framework.legacymvc.ActionBarState;

public final class SharingInvitationDetailsController extends DetailsController {
    private final SharingInvitationViewModel m_viewModel;
    private final Session m_session;
    /**
     * Null until doCreateView first runs and again after onDestroy; the null checks on both sides
     * keep exactly one release for each obtain.
     */
    private BitmapCache m_bitmapCache;

    public SharingInvitationDetailsController(Notifications notifications, NotificationSummary summary,
                                              Listener listener) {
        super(notifications, summary, listener);
        m_viewModel = new SharingInvitationViewModel(summary,
                notifications.getSession().getCollator());
        m_session = notifications.getSession();
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.NOTIFICATION_DETAILS_SHARING.report();
    }

    @Override
    public void onDestroy(boolean isChangingConfigurations) {
        // Releases only when a cache was obtained, so destroying before any view was created
        // leaves the repository untouched.
        if (m_bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1);
            m_bitmapCache = null;
        }

        super.onDestroy(isChangingConfigurations);
    }

    @Override
    protected DetailsViewModel getViewModel() {
        return m_viewModel;
    }

    @Override
    protected View doCreateView(final Context context) {
        // When the view is created again, the existing cache is reused, so repeated creation does
        // not obtain a second cache that would never be released.
        if (m_bitmapCache == null) {
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_session, context.getResources().getDisplayMetrics(),
                    1);
        }
        return new SharingInvitationDetailsView(context, m_viewModel, m_bitmapCache);
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
