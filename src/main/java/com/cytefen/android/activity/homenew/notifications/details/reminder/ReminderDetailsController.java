/*
 * Shows the details screen for one reminder notification. The constructor builds the view model
 * from the notification's session and summary. The first doCreateView call obtains a bitmap cache
 * and display data and hands both to the view model, so later calls reuse them. Each view gets a
 * listener that reports the zoom and details metrics screens and opens tapped hyperlinks.
 * onDestroy tears down the view model before releasing the cache. Reminders offer no unsubscribe
 * action.
 */
package com.cytefen.android.activity.homenew.notifications.details.reminder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.framework.util.ExternalUriLauncher;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.activity.homenew.notifications.details.DetailsController;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.activity.homenew.notifications.details.NotificationWithUnsubscribe;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher;

public class ReminderDetailsController extends DetailsController implements NotificationWithUnsubscribe {

    /**
     * Created once in the constructor and shared with every view that doCreateView builds; the
     * view reads all of its data through it.
     */
    private final ReminderDetailsViewModel m_viewModel;
    /**
     * Null until the first doCreateView and again after onDestroy; while it is non-null, one
     * release is still owed to the repository.
     */
    private BitmapCache m_bitmapCache;
    private final ExternalUriLauncher m_externalUriLauncher;
    /**
     * Built from the context of the first view creation and reused by every later view.
     */
    private DisplayData m_displayData;

    public ReminderDetailsController(@NonNull Notifications notifications,
                                     @NonNull NotificationSummary notificationSummary,
                                     @Nullable DetailsController.Listener listener,
                                     @NonNull final ExternalUriLauncher externalUriLauncher) {
        super(notifications, notificationSummary, listener);
        // Created here so that getViewModel can return it before any view exists.
        m_viewModel = new ReminderDetailsViewModel(notifications.getSession(), notificationSummary);
        m_externalUriLauncher = externalUriLauncher;
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.NOTIFICATION_DETAILS_REMINDER.report();
    }

    @Override
    protected DetailsViewModel getViewModel() {
        return m_viewModel;
    }

    @Override
    protected View doCreateView(@NonNull final Context context) {
        final ReminderDetailsView view = new ReminderDetailsView(context, m_viewModel);

        // The guard makes repeated doCreateView calls obtain the cache only once, which keeps it
        // paired with the single release in onDestroy.
        if (m_bitmapCache == null) {
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(
                m_viewModel.getSession(),
                context.getResources().getDisplayMetrics(),
                0);
            // getRowRemindersView needs the cache to draw image cells; without it, image cells are
            // skipped.
            m_viewModel.setBitmapCache(m_bitmapCache);
        }

        // This has to follow the cache block, because DisplayData is built with m_bitmapCache.
        if (m_displayData == null) {
            m_displayData = new DisplayData(context.getTheme(), context.getResources(), context, m_bitmapCache);
            m_viewModel.setDisplayData(m_displayData);
        }

        // The listener captures this call's context, so hyperlinks are launched from the context
        // that built this view.
        view.setListener(new ReminderDetailsView.Listener() {
            @Override
            public void onShowSheetZoom() {
                MetricsScreen.NOTIFICATION_ZOOM_REMINDER.report();
            }

            @Override
            public void onDismissSheetZoom() {
                // Closing the zoom dialog reports the details screen again, so metrics return from
                // the zoom screen to the details screen.
                reportMetricsScreen();
            }

            @Override
            public void onHyperlinkClicked(CellHyperlink hyperlink) {
                // A fresh launcher is made for each click, and the hyperlink's accept method is
                // handed the launcher to perform the launch.
                HyperlinkActivityLauncher launcher = new HyperlinkActivityLauncher(context, m_externalUriLauncher);
                hyperlink.accept(launcher);
            }
        });

        return view;
    }

    @Override
    public void onDestroy(boolean isDestroyDone) {
        // Destroying the view model first removes the image load callbacks it registered on the
        // cache before the cache is released below.
        m_viewModel.destroy();
        if (m_bitmapCache != null) {
            // The release happens only if a cache was obtained; nulling the field lets a later
            // doCreateView obtain a new one.
            BitmapCacheRepository.releaseBitmapCache(0);
            m_bitmapCache = null;
        }

        if (m_displayData != null) {
            m_displayData = null;
        }
        super.onDestroy(isDestroyDone);
    }

    @Override
    public boolean isUnsubscribeMenuItemVisible() {
        // No unsubscribe menu item is shown for reminders, which is why
        // unsubscribeFromNotification does nothing.
        return false;
    }

    @Override
    public void unsubscribeFromNotification() {
        //do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public ActionBarState onActionBarUpdate() {
        return null;
    }
}
