/*
 * Controls the reminder notification details screen. It builds a reminder view model from the
 * session and summary, creates the reminder view, and wires that view's zoom and hyperlink
 * callbacks to metrics reporting and link launching. The first view creation obtains a bitmap
 * cache and display data and hands both to the view model; onDestroy releases the cache.
 * Unsubscribing is not offered: the menu item is hidden and the unsubscribe call does nothing.
 */
package com.cytefen.android.activity.notifications.details.reminder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytefen.android.activity.notifications.details.DetailsController;
import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.activity.notifications.details.NotificationWithUnsubscribe;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ExternalUriLauncher;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.model.cellimage.BitmapCacheImpl;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher;

public class ReminderDetailsController extends DetailsController implements NotificationWithUnsubscribe
{
    public final ReminderDetailsViewModel m_viewModel;

    /**
     * Created lazily in doCreateView and cleared in onDestroy; null means no cache is currently
     * held.
     */
    public BitmapCache m_bitmapCache;
    public DisplayData m_displayData;

    public final ExternalUriLauncher m_externalUriLauncher;

    public ReminderDetailsController(Notifications model, NotificationSummary notificationSummary, DetailsController.Listener listener, ExternalUriLauncher externalUriLauncher) {
        super(model, notificationSummary, listener);
        m_viewModel = new ReminderDetailsViewModel(model.getSession(),
                                                   notificationSummary);
        m_externalUriLauncher = externalUriLauncher;
    }

    /**
     * This is also reported again when the zoom dialog closes, so metrics return to the details
     * screen.
     */
    public void reportMetricsScreen() {
        MetricsScreen.NOTIFICATION_DETAILS_REMINDER.report();
    }

    @Override
    public DetailsViewModel getViewModel() {
        return m_viewModel;
    }

    @Override
    public boolean isUnsubscribeMenuItemVisible() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        return null;
    }

    @Override
    public View doCreateView(final Context context) {
        final ReminderDetailsView detailsView = new ReminderDetailsView(context, m_viewModel);

        // Only the first view creation obtains the cache, and later views reuse it. The cast
        // requires the repository to return a BitmapCacheImpl, or it throws ClassCastException.
        if (m_bitmapCache == null) {
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_viewModel.getSession(), context.getResources().getDisplayMetrics(), 0);
            m_viewModel.setBitmapCache((BitmapCacheImpl) m_bitmapCache);
        }

        // Display data wraps the same bitmap cache, so this block has to run after the one above.
        if (m_displayData == null) {
            m_displayData = new DisplayData(context.getTheme(), context.getResources(), context, m_bitmapCache);
            m_viewModel.setDisplayData(m_displayData);
        }

        detailsView.setListener(new ReminderDetailsView.Listener() {
            @Override
            public void onShowSheetZoom() {
                MetricsScreen.NOTIFICATION_ZOOM_REMINDER.report();
            }

            @Override
            public void onDismissSheetZoom() {
                reportMetricsScreen();
            }

            @Override
            public void onHyperlinkClicked(CellHyperlink cellHyperlink) {
                // A new launcher is built on each click, using the context this view was created
                // with.
                HyperlinkActivityLauncher launcher = new HyperlinkActivityLauncher(context, m_externalUriLauncher);
                cellHyperlink.accept(launcher);
            }
        });

        return detailsView;
    }

    @Override
    public void onDestroy(boolean forConfigurationChange) {
        m_viewModel.destroy();

        // The cache is released with the same argument used to obtain it, then nulled so a later
        // doCreateView obtains a fresh one.
        if (m_bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(0);
            m_bitmapCache = null;
        }

        if (m_displayData != null) {
            m_displayData = null;
        }

        // The superclass is destroyed last, after this controller's own resources have been
        // released.
        super.onDestroy(forConfigurationChange);
    }

    @Override
    public void unsubscribeFromNotification() {
        // Do nothing
    }
}
