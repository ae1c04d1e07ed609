/*
 * Runs the details screen for a sheet-change notification. It keeps a view model built from the
 * session and the notification, and it builds the view on demand. It handles unsubscribing and the
 * local include-my-changes toggle. A bitmap cache is obtained when the view is first created and
 * released on destroy. The unsubscribe request runs through a pending model call whose completion
 * updates the view model data, refreshes the view and invalidates the options menu.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetchange;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.cytefen.android.framework.util.ExternalUriLauncher;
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
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.EnumSet;

public final class SheetChangeDetailsController extends DetailsController implements NotificationWithUnsubscribe {
    private final SheetChangeDetailsViewModel m_viewModel;
    private final PendingModelCall m_toggleIncludeMyChangesCall;
    private final PendingModelCall m_unsubscribeCall;
    private final ExternalUriLauncher m_externalUriLauncher;
    /**
     * Stays null until doCreateView first runs. It is reset to null after release, so a later view
     * creation obtains a fresh cache.
     */
    private BitmapCache m_bitmapCache;

    public SheetChangeDetailsController(Notifications notifications, NotificationSummary notification, DetailsController.Listener listener, ExternalUriLauncher externalUriLauncher) {
        super(notifications, notification, listener);
        m_viewModel = new SheetChangeDetailsViewModel(notifications.getSession(), notification);

        // A Handler created without arguments uses the constructing thread's looper, so callbacks
        // made through this factory are posted back to that thread.
        CallbackFactory cbFactory = new CallbackFactory.FromHandler(new Handler());
        m_toggleIncludeMyChangesCall = new PendingModelCall(cbFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_unsubscribeCall = new PendingModelCall(cbFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_externalUriLauncher = externalUriLauncher;
    }

    @Override
    public void onDestroy(boolean isFinishing) {
        m_viewModel.destroy();
        // Both calls are detached and cancelled before the superclass tears down, which keeps a
        // late unsubscribe completion from reaching a destroyed controller.
        m_unsubscribeCall.detachAndCancel();
        m_toggleIncludeMyChangesCall.detachAndCancel();
        // Releases only if a cache was obtained, so a controller whose view was never created
        // releases nothing. The count of 1 matches the one passed to obtainBitmapCache.
        if (m_bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1);
            m_bitmapCache = null;
        }
        super.onDestroy(isFinishing);
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.NOTIFICATION_DETAILS_SHEET_CHANGE.report();
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void unsubscribeFromNotification() {
        unsubscribe();
    }

    @Override
    public boolean isUnsubscribeMenuItemVisible() {
        // Returns false while data is not yet loaded (null) and after a successful unsubscribe
        // clears the subscribed flag.
        return m_viewModel.getData() != null && m_viewModel.getData().isSubscribed();
    }

    @Override
    protected DetailsViewModel getViewModel() {
        return m_viewModel;
    }

    @Override
    protected View doCreateView(Context context) {
        // Repeated view creation reuses the same cache instead of obtaining another one.
        if (m_bitmapCache == null) {
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_viewModel.getSession(), context.getResources().getDisplayMetrics(), 1);
        }
        SheetChangeDetailsView view = new SheetChangeDetailsView(context, m_viewModel,
                SheetChangeDetailsController.this, m_bitmapCache);
        // A single launcher serves every hyperlink click on this view. Each hyperlink dispatches
        // itself to the launcher through accept.
        final CellHyperlink.Visitor visitor = new HyperlinkActivityLauncher(context, m_externalUriLauncher);
        view.setListener(new SheetChangeDetailsView.Listener() {
            @Override
            public void onShowSheetZoom() {
                MetricsScreen.NOTIFICATION_ZOOM_SHEET_CHANGE.report();
            }

            @Override
            public void onDismissSheetZoom() {
                // Closing the zoom reports this details screen again, so metrics return to it from
                // the zoom screen.
                reportMetricsScreen();
            }

            @Override
            public void onHyperlinkClicked(CellHyperlink hyperlink) {
                hyperlink.accept(visitor);
            }
        });
        return view;
    }

    void unsubscribe() {
        final SheetChangeDetailsViewModelData data = m_viewModel.getData();
        // Sends no request when data has not loaded or the notification is already unsubscribed.
        if (data != null && data.isSubscribed()) {
            m_unsubscribeCall.setCurrent(getNotifications().unsubscribe(data.getNotificationRuleId()), new Callback() {
                @Override
                public void onException(Throwable e) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onDone() {
                    // Reads the view model's current data rather than the data captured when the
                    // request was sent.
                    SheetChangeDetailsViewModelData data = m_viewModel.getData();
                    if (data != null) {
                        data.setSubscribed(false);
                    }

                    SheetChangeDetailsView view = (SheetChangeDetailsView) SheetChangeDetailsController.this.getView();
                    if (view != null) {
                        view.notifySubscriptionChanged();
                    }

                    // Prompts a menu rebuild, in which isUnsubscribeMenuItemVisible now returns
                    // false.
                    if (getActionsController() != null) {
                        getActionsController().invalidateOptionsMenu();
                    }
                }
            });
        }
    }

    /**
     * Changes only local state; no model call is made. When data is null, the toggle is skipped
     * but the view is still told to refresh.
     */
    protected void onSetIncludeMyChanges(boolean includeMyChanges) {
        final SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (data != null) {
            data.setIncludeMyChangesToggle(includeMyChanges);
        }

        final SheetChangeDetailsView view = (SheetChangeDetailsView) this.getView();
        if (view != null) {
            view.notifyOwnChangesChanged();
        }
    }
}
