/*
 * Drives the sheet-change notification details screen: it owns the view model, creates the view,
 * wires its listener and handles unsubscribing from the notification rule. Both pending calls post
 * their callbacks through a main-looper handler, so completion code that touches the view model
 * and view runs on the UI thread. A bitmap cache is obtained lazily when the view is first
 * created; onDestroy releases it and cancels the pending calls. A successful unsubscribe clears
 * the data's subscribed flag, refreshes the view and invalidates the options menu, so
 * isUnsubscribeMenuItemVisible is checked again.
 */
package com.cytefen.android.activity.notifications.details.sheetchange;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cytefen.android.activity.notifications.details.DetailsController;
import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.activity.notifications.details.NotificationWithUnsubscribe;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ExternalUriLauncher;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.EnumSet;

public final class SheetChangeDetailsController extends DetailsController implements NotificationWithUnsubscribe
{
    public final SheetChangeDetailsViewModel m_viewModel;
    public final PendingModelCall m_toggleIncludeMyChangesCall;
    public final PendingModelCall m_unsubscribeCall;
    /**
     * Null until doCreateView first runs, and null again after onDestroy releases it. It is
     * obtained with a count of 1 and released with the same count.
     */
    public BitmapCache m_bitmapCache;
    public final ExternalUriLauncher m_externalUriLauncher;
    public final AccountInfoRepository m_accountInfoRepository;

    public SheetChangeDetailsController(
        AccountInfoRepository accountInfoRepository,
        Notifications notifications,
        NotificationSummary notificationSummary,
        DetailsController.Listener listener,
        ExternalUriLauncher externalUriLauncher)
    {
        super(notifications, notificationSummary, listener);

        m_accountInfoRepository = accountInfoRepository;
        m_viewModel = new SheetChangeDetailsViewModel(notifications.getSession(), notificationSummary);
        // Callbacks from both pending calls are delivered on the main thread through this handler.
        CallbackFactory.FromHandler callbackFactory = new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper()));

        // CancelOnReset is set on both calls, and onDestroy detaches and cancels each of them.
        m_toggleIncludeMyChangesCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_unsubscribeCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_externalUriLauncher = externalUriLauncher;
    }

    public void reportMetricsScreen()
    {
        MetricsScreen.NOTIFICATION_DETAILS_SHEET_CHANGE.report();
    }

    @Override
    public void unsubscribeFromNotification()
    {
        unsubscribe();
    }

    @Override
    public ActionBarState onActionBarUpdate()
        {
        return null;
        }

    /**
     * Pending calls are detached and cancelled, and the bitmap cache released, before the base
     * class finishes its own destruction.
     */
    @Override
    public void onDestroy(boolean isResumable)
    {
        m_viewModel.destroy();
        m_unsubscribeCall.detachAndCancel();
        m_toggleIncludeMyChangesCall.detachAndCancel();
        // Releases only if a cache was obtained, using the same count of 1, then clears the field
        // so a repeated destroy does not release twice.
        if(m_bitmapCache != null)
        {
            BitmapCacheRepository.releaseBitmapCache(1);
            m_bitmapCache = null;
        }

        super.onDestroy(isResumable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public boolean isUnsubscribeMenuItemVisible()
    {
        // The menu item stays hidden until the view model has data, and again after a successful
        // unsubscribe sets the flag to false.
        return m_viewModel.getData() != null && m_viewModel.getData().isSubscribed();
    }

    @Override
    public DetailsViewModel getViewModel()
    {
        return m_viewModel;
    }

    @Override
    public View doCreateView(Context context)
    {
        // An existing cache is reused if the view is created again, so at most one is held per
        // controller until onDestroy.
        if(m_bitmapCache == null)
        {
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_viewModel.getSession(), context.getResources().getDisplayMetrics(), 1);
        }
        SheetChangeDetailsView view = new SheetChangeDetailsView(context, m_viewModel, this, m_bitmapCache);
        // One launcher is made per view, and each clicked hyperlink is dispatched to it through
        // the visitor.
        final CellHyperlink.Visitor hyperlinkActivityLauncher = new HyperlinkActivityLauncher(context,
                m_externalUriLauncher);
        view.setListener(new SheetChangeDetailsView.Listener()
        {
            @Override
            public void onSetIncludeMyChanges(boolean value)
            {
                // Delegates the toggle to an extension function, passing this controller and the
                // account info repository.
                SheetChangeExtensionsKt.setIncludeMyChanges(SheetChangeDetailsController.this, value, m_accountInfoRepository);
            }

            @Override
            public void onShowSheetZoom()
            {
                MetricsScreen.NOTIFICATION_ZOOM_SHEET_CHANGE.report();
            }

            // Closing the zoom reports the details screen again, because opening it reported the
            // zoom screen.
            @Override
            public void onDismissSheetZoom()
            {
                SheetChangeDetailsController.this.reportMetricsScreen();
            }

            @Override
            public void onHyperlinkClicked(CellHyperlink cellHyperlink)
            {
                cellHyperlink.accept(hyperlinkActivityLauncher);
            }
        });
        return view;
    }

    /**
     * Does nothing without data or when already unsubscribed. setCurrent ties the unsubscribe
     * request to m_unsubscribeCall so onDestroy can cancel it.
     */
    public void unsubscribe()
    {
        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (data != null && data.isSubscribed())
        {
            m_unsubscribeCall.setCurrent(getNotifications().unsubscribe(data.getNotificationRuleId()), new Callback()
            {

                @Override
                public void onDone()
                {
                    // Re-reads the data at completion time rather than using the outer variable;
                    // the data, the view and the actions controller may be gone by then, so each
                    // is null-checked.
                    SheetChangeDetailsViewModelData data = m_viewModel.getData();
                    if (data != null)
                    {
                        data.setSubscribed(false);
                    }
                    SheetChangeDetailsView view = (SheetChangeDetailsView) getView();
                    if (view != null)
                    {
                        view.notifySubscriptionChanged();
                    }
                    // Invalidating the menu makes isUnsubscribeMenuItemVisible run again, and it
                    // now returns false.
                    if (getActionsController() != null)
                    {
                        getActionsController().invalidateOptionsMenu();
                    }
                }

                @Override
                public void onCancel()
                {

                }

                @Override
                public void onException(Throwable throwable)
                {

                }
            });
        }
    }

    /**
     * Applies a new include-my-changes value to the data and tells the view to refresh; each step
     * is skipped when its target is null.
     */
    public void onSetIncludeMyChanges(boolean value)
    {
        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (null != data)
        {
            data.setIncludeMyChangesToggle(value);
        }
        SheetChangeDetailsView view = (SheetChangeDetailsView) getView();
        if (null != view)
        {
            view.notifyOwnChangesChanged();
        }
    }
}
