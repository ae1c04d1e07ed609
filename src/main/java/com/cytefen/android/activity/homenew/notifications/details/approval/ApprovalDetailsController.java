/*
 * Shows the details screen for an approval notification and handles unsubscribing from a recurring
 * approval request. The constructor builds the view model from the notification summary and the
 * session's collator, and sets up a pending call whose callbacks are posted through a Handler on
 * the constructing thread. doCreateView obtains a bitmap cache the first time it runs and hands
 * it, together with the view model, to a new ApprovalNotificationView. The unsubscribe link and
 * the unsubscribe menu item both lead to unsubscribe(). On success, that method clears the
 * subscribed flag, refreshes the link text and rebuilds the options menu so the menu item
 * disappears. onDestroy stops any pending call and gives the cache back.
 */
package com.cytefen.android.activity.homenew.notifications.details.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.cytefen.android.activity.homenew.notifications.details.DetailsController;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.activity.homenew.notifications.details.NotificationWithUnsubscribe;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.model.notifications.ApprovalsNotificationContent;
import com.cytefen.android.model.notifications.ApprovalsSubscriptionDetails;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.EnumSet;

public final class ApprovalDetailsController extends DetailsController implements NotificationWithUnsubscribe
{
    private final ApprovalDetailsViewModel m_viewModel;
    private final Session m_session;
    private final PendingModelCall m_unsubscribeCall;

    private BitmapCache m_bitmapCache;


    public ApprovalDetailsController(Notifications notifications, NotificationSummary notificationSummary, DetailsController.Listener listener)
    {
        super(notifications, notificationSummary, listener);

        m_viewModel = new ApprovalDetailsViewModel(notificationSummary, notifications.getSession().getCollator());
        m_session = notifications.getSession();

        // A Handler built with no arguments uses the current thread's Looper, so the constructor
        // must run on a thread that has one, normally the UI thread where the callbacks are meant
        // to run.
        Handler handler = new Handler();
        CallbackFactory.FromHandler callbackFactory = new CallbackFactory.FromHandler(handler);
        m_unsubscribeCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }


    @Override
    public void reportMetricsScreen()
    {
        MetricsScreen.NOTIFICATION_DETAILS_APPROVAL_REQUEST.report();
    }

    @Override
    public void onDestroy(boolean isChangingConfigurations)
    {
        // The pending unsubscribe call is stopped first, before the view and the cache it could
        // touch are torn down.
        m_unsubscribeCall.detachAndCancel();
        // The cache is released only if doCreateView obtained one, and the same argument is passed
        // to obtain and release. Nulling the field keeps a second onDestroy from releasing twice
        // and lets a later doCreateView obtain a fresh cache.
        if (m_bitmapCache != null)
        {
            BitmapCacheRepository.releaseBitmapCache(1);
            m_bitmapCache = null;
        }
        super.onDestroy(isChangingConfigurations);
    }

    @Override
    public void unsubscribeFromNotification()
    {
        unsubscribe();
    }

    @Override
    public boolean isUnsubscribeMenuItemVisible()
    {
        // This is false until the notification has loaded. After a successful unsubscribe,
        // invalidateOptionsMenu makes the menu query it again, and it then returns false.
        return m_viewModel.getData() != null && m_viewModel.getData().isSubscribed();
    }

    @Override
    protected DetailsViewModel getViewModel()
    {
        return m_viewModel;
    }

    @Override
    protected View doCreateView(Context context)
    {
        // The cache is obtained once per controller, so a view recreated after a configuration
        // change reuses the same cache.
        if (m_bitmapCache == null)
        {
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_session, context.getResources().getDisplayMetrics(), 1);
        }

        return new ApprovalNotificationView(context, this, m_viewModel, m_bitmapCache);
    }

    /**
     * This does nothing when the data has not loaded, when the user is already unsubscribed, or
     * when the content has no unsubscribe details (a non-recurring approval). Otherwise it sends
     * the sheet id and subscription id to the notifications model.
     */
    void unsubscribe()
    {
        ApprovalDetailsViewModelData viewModelData = m_viewModel.getData();
        if (viewModelData != null && viewModelData.isSubscribed())
        {
            ApprovalsNotificationContent notificationContent = m_viewModel.getData().getNotificationContent();
            ApprovalsSubscriptionDetails unsubscribeDetails = notificationContent.getUnsubscribeDetails();
            if (unsubscribeDetails == null)
            {
                return;
            }

            m_unsubscribeCall.setCurrent(
                getNotifications().unsubscribeFromSubscription(notificationContent.getSheetId(), unsubscribeDetails.getSubscriptionId()),
                new Callback()
                {
                    @Override
                    public void onDone()
                    {
                        // Each step is null-checked because the data, the view or the actions
                        // controller may not exist when the call completes. The cast holds because
                        // doCreateView only creates ApprovalNotificationView.
                        ApprovalDetailsViewModelData data = m_viewModel.getData();
                        if (data != null)
                        {
                            data.setSubscribed(false);
                        }
                        ApprovalNotificationView view = (ApprovalNotificationView) getView();
                        if (view != null)
                        {
                            view.notifySubscriptionChanged();
                        }
                        if (getActionsController() != null)
                        {
                            getActionsController().invalidateOptionsMenu();
                        }
                    }

                    @Override
                    public void onException(Throwable e)
                    {
                        // Only logs. The subscribed flag and the link text stay unchanged, so the
                        // link still offers unsubscribing and the user can tap it again.
                        Logger.e(e, "Exception while unsubscribing from update request");
                    }

                    @Override
                    public void onCancel()
                    {
                    }
                });
        }
    }

    /**
     * This screen supplies no action bar state and ignores activity results.
     */
    @Override public ActionBarState onActionBarUpdate() { return null; }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
