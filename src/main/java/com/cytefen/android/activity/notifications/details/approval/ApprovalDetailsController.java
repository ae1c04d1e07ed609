/*
 * Drives the detail screen for an approval notification. It builds an ApprovalDetailsViewModel
 * from the summary. It creates an ApprovalNotificationView on demand, backed by a bitmap cache
 * taken from BitmapCacheRepository; that cache is held until onDestroy hands it back.
 * Unsubscribing sends a model call through a PendingModelCall whose callbacks are posted to the
 * main looper; on success the controller marks the data unsubscribed, refreshes the view and
 * rebuilds the options menu. When launched from a push notification, it opens the approval's
 * action URL and reports a deep-link metric.
 */
package com.cytefen.android.activity.notifications.details.approval;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cytefen.android.activity.notifications.details.DetailsController;
import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.activity.notifications.details.NotificationWithUnsubscribe;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.model.notifications.ApprovalsNotificationContent;
import com.cytefen.android.model.notifications.ApprovalsSubscriptionDetails;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.EnumSet;

/**
 * Controller for displaying an Approval Notification in the detail view. Associated view is {@link ApprovalNotificationView}.
 */
public final class ApprovalDetailsController extends DetailsController implements NotificationWithUnsubscribe
{
    // View model for all the Approval Request data
    public final ApprovalDetailsViewModel m_viewModel;
    /**
     * Holds the in-flight unsubscribe request so onDestroy can detach and cancel it.
     */
    public final PendingModelCall m_unsubscribeCall;
    public final Session m_session;

    public BitmapCache m_bitmapCache;

    public ApprovalDetailsController(Notifications notifications, NotificationSummary summary, Listener listener)
    {
        super(notifications, summary, listener);
        m_viewModel = new ApprovalDetailsViewModel(summary, notifications.getSession().getCollator());
        m_session = notifications.getSession();

        // A Handler on the main looper means onDone, onException and onCancel are delivered on the
        // UI thread, where the view and menu are updated.
        CallbackFactory callbackFactory = new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper()));
        m_unsubscribeCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    /**
     * Called when this controller is destroyed.
     *
     * @param resumable True if the controller can be resumed
     */
    @Override
    public void onDestroy(boolean resumable)
    {
        // The pending unsubscribe is dropped before the cache and superclass teardown, so its
        // callbacks are not left attached to a controller being destroyed.
        m_unsubscribeCall.detachAndCancel();

        if (m_bitmapCache != null)
        {
            // The argument 1 mirrors the 1 passed to obtainBitmapCache in doCreateView. The field
            // is cleared afterwards, so a second onDestroy call does not release the cache again.
            BitmapCacheRepository.releaseBitmapCache(1);
            m_bitmapCache = null;
        }

        super.onDestroy(resumable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // no-op
    }

    @Override
    public void unsubscribeFromNotification()
    {
        unsubscribe();
    }

    @Override
    public boolean isUnsubscribeMenuItemVisible()
    {
        // The unsubscribe item is hidden while getData returns null, and once onDone has cleared
        // the subscribed flag.
        return m_viewModel.getData() != null && m_viewModel.getData().isSubscribed();
    }

    @Override
    public DetailsViewModel getViewModel()
    {
        return m_viewModel;
    }

    @Override
    public ActionBarState onActionBarUpdate()
    {
        return null;
    }

    @Override
    public View doCreateView(Context context)
    {
        // The cache is obtained only on the first view creation and reused for later views until
        // onDestroy releases it.
        if (m_bitmapCache == null)
        {
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_session, context.getResources().getDisplayMetrics(), 1);
        }

        return new ApprovalNotificationView(context, this, m_viewModel, m_bitmapCache);
    }

    public void unsubscribe()
    {
        ApprovalDetailsViewModelData viewModelData = m_viewModel.getData();
        // Nothing happens when data is absent or already unsubscribed, and nothing happens when
        // the content has no unsubscribe details.
        if (viewModelData != null && viewModelData.isSubscribed())
        {
            ApprovalsNotificationContent content = m_viewModel.getData().getNotificationContent();
            ApprovalsSubscriptionDetails details = content.getUnsubscribeDetails();

            if (details == null)
            {
                return;
            }

            // The request is keyed by the sheet id from the content and the subscription id from
            // its unsubscribe details.
            m_unsubscribeCall.setCurrent(getNotifications().unsubscribeFromSubscription(content.getSheetId(), details.getSubscriptionId()), new Callback()
            {
                @Override
                public void onDone()
                {
                    // The data is read again here rather than reusing the value captured before
                    // the request, and it may be null by the time the callback runs.
                    ApprovalDetailsViewModelData viewModelData = m_viewModel.getData();
                    if (viewModelData != null)
                    {
                        viewModelData.setSubscribed(false);
                    }

                    // getView can be null if the view has not been created.
                    ApprovalNotificationView view = (ApprovalNotificationView) getView();
                    if (view != null)
                    {
                        view.notifySubscriptionChanged();
                    }

                    // If the controller is active, update the options menu to remove the unsubscribe item
                    if (getActionsController() != null)
                    {
                        getActionsController().invalidateOptionsMenu();
                    }
                }

                @Override
                public void onException(Throwable exception)
                {
                    Logger.e(exception, "Exception while unsubscribing from update request");
                }

                @Override
                public void onCancel()
                {
                    // Nothing to do
                }
            });
        }
    }

    @Override
    public void launchFromPushNotification(com.cytefen.android.activity.notifications.details.ViewModelData viewModelData)
    {
        super.launchFromPushNotification(viewModelData);

        // The superclass handler always runs first; the deep link is skipped when there is no data
        // or no owner.
        if (viewModelData == null || getOwner() == null)
        {
            return;
        }

        // The cast assumes the data passed in is approval data.
        Uri actionUrl = ((ApprovalDetailsViewModelData) viewModelData).getNotificationContent().getActionUrl();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, actionUrl);
        try
        {
            getOwner().getActivity().startActivity(viewIntent);
        }
        catch (ActivityNotFoundException exception)
        {
            // Returning here means the deep-link success metric is reported only after
            // startActivity returns without throwing.
            Logger.e(exception, "Could not start ACTION_VIEW Activity for update form uri " + actionUrl);
            return;
        }

        MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATIONS_DEEPLINK_SUCCESS).report();
    }
}
