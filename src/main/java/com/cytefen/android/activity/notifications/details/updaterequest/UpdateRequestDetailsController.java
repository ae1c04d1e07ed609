/*
 * Controller for the update-request detail screen. It creates the view model and the view, lends a
 * lazily obtained bitmap cache to the view's face image, and runs the unsubscribe flow.
 * Unsubscribe is triggered by the view's unsubscribe link or by unsubscribeFromNotification. Its
 * callback clears the loaded data's subscribed flag, refreshes the view's unsubscribe text and
 * invalidates the options menu. onDestroy cancels a pending unsubscribe and releases the cache,
 * and a push-notification launch also opens the form's action URL.
 */
package com.cytefen.android.activity.notifications.details.updaterequest;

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
import com.cytefen.android.activity.notifications.details.ViewModelData;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.model.notifications.UpdateRequestNotificationContent;
import com.cytefen.android.model.notifications.UpdateRequestSubscriptionDetails;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.EnumSet;

/**
 * Implements logic associated with the Update Request detail view.
 */
public final class UpdateRequestDetailsController extends DetailsController implements NotificationWithUnsubscribe
{
    public final UpdateDetailsViewModel m_viewModel;
    public final Session m_session;
    /**
     * Tracks the in-flight unsubscribe request. Its callbacks come from a factory wrapping a
     * main-looper Handler, and it is detached and cancelled in onDestroy.
     */
    public final PendingModelCall m_unsubscribeCall;
    /**
     * Null until the first view is created and nulled again on release; a non-null value marks
     * that a release is owed.
     */
    public BitmapCache m_bitmapCache;

    public UpdateRequestDetailsController(final Notifications model, final NotificationSummary item, final Listener listener)
    {
        super(model, item, listener);
        m_viewModel = new UpdateDetailsViewModel(item, model.getSession().getCollator());
        m_session = model.getSession();

        m_unsubscribeCall = new PendingModelCall(new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper())),
                EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void onDestroy(boolean finishing)
    {
        // Cancelled first so that no pending unsubscribe stays attached once the controller is
        // destroyed.
        m_unsubscribeCall.detachAndCancel();
        // Released only when obtained, and with the same argument passed to obtainBitmapCache, so
        // obtain and release stay paired even if no view was ever built.
        if (m_bitmapCache != null)
        {
            BitmapCacheRepository.releaseBitmapCache(1);
            m_bitmapCache = null;
        }

        super.onDestroy(finishing);
    }

    @Override
    public void unsubscribeFromNotification()
    {
        unsubscribe();
    }

    @Override
    public boolean isUnsubscribeMenuItemVisible()
    {
        // The menu item shows only while data is loaded and the user is still subscribed; the
        // unsubscribe callback clears that flag and then invalidates the menu.
        return m_viewModel.getData() != null && m_viewModel.getData().isSubscribed();
    }

    @Override
    public DetailsViewModel getViewModel()
    {
        return m_viewModel;
    }

    @Override
    public View doCreateView(final Context context)
    {
        // The cache is reused across view recreations, because onDestroy releases once and a
        // second obtain would never be released.
        if (m_bitmapCache == null)
        {
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_session, context.getResources().getDisplayMetrics(), 1);
        }

        return new UpdateRequestNotificationView(context, this, m_viewModel, m_bitmapCache);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public ActionBarState onActionBarUpdate()
    {
        return null;
    }

    /**
     * Unsubscribe from this notification then update local view model and UI.
     */
    public void unsubscribe()
    {
        // Returns early when no data is loaded or the user is already unsubscribed.
        UpdateRequestDetailsViewModelData data = m_viewModel.getData();
        if (data == null || !data.isSubscribed())
        {
            return;
        }

        UpdateRequestNotificationContent updateRequestContent = m_viewModel.getData().getUpdateRequestContent();
        UpdateRequestSubscriptionDetails subscriptionDetails = updateRequestContent.getSubscriptionDetails();
        // A one-off request has no subscription id to unsubscribe with, so nothing is sent.
        if (subscriptionDetails == null)
        {
            return;
        }
        // The request names the sheet id and subscription id, and setCurrent ties its completion
        // to the callback below.
        m_unsubscribeCall.setCurrent(getNotifications().unsubscribeFromSubscription(updateRequestContent.getSheetId(),
                subscriptionDetails.getSubscriptionId()), new Callback()
        {
            @Override
            public void onDone()
            {
                // Data is re-read at completion instead of reusing the earlier reference, and
                // checked again because it may be absent by then.
                UpdateRequestDetailsViewModelData data = m_viewModel.getData();
                if (data != null)
                {
                    data.setSubscribed(false);
                }
                // The cast assumes getView returns the view built by doCreateView; it is null when
                // no view exists at completion.
                UpdateRequestNotificationView view = (UpdateRequestNotificationView) getView();
                if (view != null)
                {
                    view.notifySubscriptionChanged();
                }

                // Invalidating the menu lets isUnsubscribeMenuItemVisible be re-evaluated against
                // the cleared flag.
                if (getActionsController() != null)
                {
                    getActionsController().invalidateOptionsMenu();
                }
            }

            // Cancellation leaves the subscribed flag untouched.
            @Override
            public void onCancel()
            {

            }

            @Override
            public void onException(Throwable ex)
            {
                // Failure is only logged; the flag stays true, so the link and menu item still
                // offer unsubscribe.
                Logger.e(ex, "Exception while unsubscribing from update request");
            }
        });

    }

    @Override
    public void launchFromPushNotification(ViewModelData viewModelData)
    {
        // Base handling runs first. The form opens only when data was passed and an owner exists.
        super.launchFromPushNotification(viewModelData);
        if (viewModelData == null || getOwner() == null)
        {
            return;
        }
        // The cast requires the data to come from this controller's view model.
        Uri actionUri = ((UpdateRequestDetailsViewModelData) viewModelData).getUpdateRequestContent().getActionUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW, actionUri);

        try
        {
            // The launch goes through the owner's activity. A missing handler is logged, and the
            // early return skips the success metric.
            getOwner().getActivity().startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Logger.e(e, "Could not start ACTION_VIEW Activity for update form uri " + actionUri);
            return;
        }
        // Reported only after startActivity returns without throwing.
        MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATIONS_DEEPLINK_SUCCESS).report();
    }
}
