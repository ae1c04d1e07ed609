/*
 * Drives the update request details screen. It builds an UpdateDetailsViewModel from the summary
 * and the session's collator, creates an UpdateRequestNotificationView on demand, and runs the
 * unsubscribe request. A bitmap cache is obtained from BitmapCacheRepository the first time a view
 * is created and released in onDestroy, where the pending unsubscribe call is also detached and
 * cancelled. Unsubscribing goes through Notifications. On completion it clears the subscribed flag
 * in the view model data, notifies the view, and invalidates the options menu so that
 * isUnsubscribeMenuItemVisible is read again.
 */
package com.cytefen.android.activity.homenew.notifications.details.updaterequest;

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
import com.cytefen.android.model.notifications.UpdateRequestNotificationContent;
import com.cytefen.android.model.notifications.UpdateRequestSubscriptionDetails;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.EnumSet;

/**
 * Controller class for opening notification details of an update request
 */
public final class UpdateRequestDetailsController extends DetailsController implements NotificationWithUnsubscribe {

    private final UpdateDetailsViewModel m_viewModel;

    /**
     * Null until doCreateView first runs and again after onDestroy; while it is non-null, this
     * controller holds one cache reference that must be released.
     */
    private BitmapCache m_bitmapCache;

    private final Session m_session;
    private final PendingModelCall m_unsubscribeCall;


    /**
     * Instantiates a new Update Request details controller.
     *
     * @param notifications  the notifications object
     * @param notification   the notification object
     * @param detailListener the listener to attach to the {@link DetailsController}
     */
    public UpdateRequestDetailsController(Notifications notifications, NotificationSummary notification,
                                          Listener detailListener) {
        super(notifications, notification, detailListener);
        // The session collator goes to the view model, which passes it to each
        // UpdateRequestDetailsViewModelData for its RecipientListViewModel.
        m_viewModel = new UpdateDetailsViewModel(notification, notifications.getSession().getCollator());
        m_session = notifications.getSession();
        // The no-argument Handler binds to the constructing thread's looper and throws if that
        // thread has none, so this controller must be built on a looper thread.
        final CallbackFactory.FromHandler callbackFactory = new CallbackFactory.FromHandler(new Handler());
        m_unsubscribeCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));

    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.NOTIFICATION_DETAILS_UPDATE_REQUEST.report();
    }

    @Override
    public void onDestroy(boolean rotating) {
        // The pending unsubscribe call is detached and cancelled before the cache and superclass
        // state are torn down.
        m_unsubscribeCall.detachAndCancel();
        if (m_bitmapCache != null) {
            // The count 1 matches the one passed to obtainBitmapCache in doCreateView. Because the
            // field is obtained only while null and nulled here, each obtain gets exactly one
            // release.
            BitmapCacheRepository.releaseBitmapCache(1);
            m_bitmapCache = null;
        }
        super.onDestroy(rotating);
    }

    @Override
    public void unsubscribeFromNotification() {
        unsubscribe();
    }

    @Override
    public boolean isUnsubscribeMenuItemVisible() {
        // Both null data and a cleared subscribed flag hide the menu item.
        return m_viewModel.getData()!=null && m_viewModel.getData().isSubscribed();
    }

    @Override
    protected DetailsViewModel getViewModel() {
        return m_viewModel;
    }

    @Override
    protected View doCreateView(Context context) {
        // A cache already held is reused when the view is created again, so only one is obtained
        // until onDestroy clears it.
        if (m_bitmapCache == null) {
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_session, context.getResources().getDisplayMetrics(), 1);
        }
        return new UpdateRequestNotificationView(context, this, m_viewModel, m_bitmapCache);
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        // no action bar state for this view
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // we don't require any activity result handling of the elements in this view
        return;
    }

    /**
     * Does nothing unless data exists, the flag says subscribed, and the content has subscription
     * details. The flag can be true without details only after setSubscribed, hence the second
     * check.
     */
    void unsubscribe() {
        UpdateRequestDetailsViewModelData updateRequestDetailsViewModelData = m_viewModel.getData();
        if(updateRequestDetailsViewModelData != null && updateRequestDetailsViewModelData.isSubscribed()) {
            final UpdateRequestNotificationContent updateRequestNotificationContent = m_viewModel.getData().getUpdateRequestContent();
            final UpdateRequestSubscriptionDetails subscriptionDetails = updateRequestNotificationContent.getSubscriptionDetails();
            if (subscriptionDetails == null) {
                return;
            }

            // The request is keyed by the sheet id from the notification content and the
            // subscription id from its details.
            m_unsubscribeCall.setCurrent(
                    getNotifications().unsubscribeFromSubscription(updateRequestNotificationContent.getSheetId(),
                            subscriptionDetails.getSubscriptionId()), new Callback() {
                        @Override
                        public void onDone() {
                            // Data is read again because the view model may hold different data,
                            // or none, by the time the call completes.
                            UpdateRequestDetailsViewModelData data = m_viewModel.getData();
                            if (data != null) {
                                data.setSubscribed(false);
                            }
                            // The view is read at completion time and may be null if it was never
                            // created or has been released, so it is checked before use.
                            UpdateRequestNotificationView view = (UpdateRequestNotificationView) getView();
                            if (view != null) {
                                view.notifySubscriptionChanged();
                            }
                            // Invalidating the menu lets it query isUnsubscribeMenuItemVisible
                            // again, which now returns false.
                            if (getActionsController() != null) {
                                getActionsController().invalidateOptionsMenu();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onException(Throwable t) {
                            // Failures are only logged. The flag, view and menu stay unchanged, so
                            // the unsubscribe item remains available for another attempt.
                            Logger.e(t, "Exception while unsubscribing from update request");
                        }
                    }
            );
        }
    }




}
