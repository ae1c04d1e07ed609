/*
 * Base controller for one notification's details screen, driving a load, build and display cycle
 * for it. The host must call onCreate, then createView, then onStart; the last two throw
 * IllegalStateException without an owner, and onStart also needs a view. onStart reloads the
 * notification, builds view model data for it on a global async queue, and hands the result to a
 * callback posted through a main-looper handler, which stores the data in the subclass's view
 * model and tells the view and the listener. onDestroy sets a flag that both the background build
 * and the callback check, so data arriving after teardown is discarded.
 */
package com.cytefen.android.activity.notifications.details;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cytefen.android.R;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides common functions for interacting with view models from a controller
 */
public abstract class DetailsController<ViewModel extends DetailsViewModel<ViewModelData>, ViewModelData extends com.cytefen.android.activity.notifications.details.ViewModelData> implements ViewController, ViewControllerWithMenu {
    public CytefenActivity m_owner;
    public final Notifications m_notifications;
    /**
     * Set by onDestroy and read from the async build thread as well, hence atomic.
     */
    public final AtomicBoolean m_isDestroyed = new AtomicBoolean(false);
    public final Listener m_listener;
    public final Dispatcher.Queue m_buildViewModelQueue;
    public final NotificationSummary m_item;
    /**
     * Set by the host before a load; onSuccess clears it so the push handling runs at most once.
     */
    public boolean m_fromPushNotification;
    public View m_view;
    public ViewControllerHost m_actionsController;

    public final PendingModelCall m_loadCall;

    public DetailsController(Notifications model, NotificationSummary item, Listener listener) {
        m_notifications = model;
        m_item = item;
        m_listener = listener;
        // Callbacks made by this factory go through a main-looper handler, so the success and
        // failure callbacks can touch views.
        final Handler h = new Handler(Looper.getMainLooper());

        final CallbackFactory cbf = new CallbackFactory.FromHandler(h);
        // Holds the current load, with the CancelOnReset option.
        m_loadCall = new PendingModelCall(cbf, EnumSet.of(PendingModelCall.Option.CancelOnReset));

        m_buildViewModelQueue = Dispatcher.getGlobal().getAsyncQueue();
    }

    /**
     * Must return a view that implements DetailsViewInterface, because onStart and the callbacks
     * cast m_view to it without checking.
     */
    public abstract View doCreateView(Context context);

    public abstract ViewModel getViewModel();

    public void setFromPushNotification(boolean fromPushNotification) {
        m_fromPushNotification = fromPushNotification;
    }

    @Override
    public void onCreate(CytefenActivity owner, ViewControllerHost actionsController) {
        m_owner = owner;
        m_actionsController = actionsController;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item is always added; the other two are added only when the subclass
        // implements the matching interface and reports the item as visible.
        menu.add(0, R.id.menu_clear, 0, R.string.notification_menu_delete_notification).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if (this instanceof NotificationWithUnsubscribe) {
            NotificationWithUnsubscribe operations = ((NotificationWithUnsubscribe)this);
            if (operations.isUnsubscribeMenuItemVisible()) {
                menu.add(0, R.id.menu_unsubscribe, 0, R.string.notification_menu_unsubscribe_notification).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        if (this instanceof NotificationWithDiscussionUnfollow) {
            NotificationWithDiscussionUnfollow operations = ((NotificationWithDiscussionUnfollow)this);
            if (operations.isUnfollowMenuItemVisible()) {
                menu.add(0, R.id.menu_unfollow, 0, R.string.notification_menu_unfollow_notification).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_clear) {
            m_listener.onDeleteNotification(m_item);
            return true;
        } else if (itemId == R.id.menu_unsubscribe) {
            ((NotificationWithUnsubscribe)this).unsubscribeFromNotification();
            return true;
        } else if (itemId == R.id.menu_unfollow) {
            ((NotificationWithDiscussionUnfollow)this).unfollowDiscussion();
            return true;
        }

        // Returning false leaves any other menu item for the host to handle.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final View createView(ViewGroup parent) {
        if (m_owner == null)
            throw new IllegalStateException("not attached");

        // The view is kept in m_view for onStart and the load callbacks.
        m_view = doCreateView(m_owner.getActivity());
        return m_view;
    }

    @Override
    public void onDestroy(boolean isFinishing) {
        m_isDestroyed.set(true);
        // Clearing the owner makes the callbacks skip their view updates.
        m_owner = null;
    }

    @Override
    public final boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStart() {
        if (m_owner == null)
            throw new IllegalStateException("not attached");
        if (m_view == null)
            throw new IllegalStateException("not attached");

        ((DetailsViewInterface) m_view).showLoadProgress();

        // A new Notification is built on each start, so every onStart reloads; passing true to
        // load is what starts the refresh.
        final Notification notification = new Notification(m_notifications, m_item.getId());
        final CallbackFuture<?> futureRefresh = notification.load(true);

        final CallbackFuture<ViewModelData> futureBuild = m_buildViewModelQueue.submit(new Callable<ViewModelData>() {
            @Override
            public ViewModelData call() throws Exception {
                // Runs AsyncUtil.forwardCall on the refresh future before building, so the data is
                // built only after that step.
                AsyncUtil.forwardCall(futureRefresh);
                // m_owner is read once into a local, so an onDestroy between the check and the use
                // cannot leave a null owner there.
                final CytefenActivity owner = m_owner;
                if (!m_isDestroyed.get() && owner != null) {
                    return getViewModel().createData(owner.getActivity(), notification);
                } else {
                    // Null here means the controller was torn down, and onSuccess then receives
                    // null.
                    return null;
                }
            }
        });

        m_loadCall.setCurrent(futureBuild, new DefaultCallback<ViewModelData>(m_owner, futureBuild) {
            @Override
            public boolean onObjectNotFound() {
                if (m_owner == null) {
                    // Returning false means this callback did not handle the not-found case,
                    // because there is nothing to show an alert on.
                    return false;
                }
                Context activity = m_owner.getActivity();
                if (activity == null) {
                    return false;
                }
                m_owner.errorAlert(activity.getString(R.string.push_notification_deleted), new DialogTracker.OnErrorDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The listener is told only after the user dismisses the alert.
                        m_listener.onNotificationNotFound(m_item.getId());
                    }
                });
                return true;
            }

            @Override
            public void clearProgress() {
                if (m_owner != null && m_view != null) {
                    ((DetailsViewInterface) m_view).clearLoadProgress();
                }
            }

            @Override
            public void onSuccess(ViewModelData data) {
                // If the controller was destroyed while building, the data is freed at once and
                // null is passed on, so nothing holds resources after teardown.
                if (m_isDestroyed.get() && data != null) {
                    data.destroy();
                    data = null;
                }

                // if this notification was launched from a push notification, let the
                // controller handle that once
                if (m_fromPushNotification) {
                    // The subclass hook may receive null data when the controller was destroyed.
                    launchFromPushNotification(data);
                    m_fromPushNotification = false;
                }

                ViewModel viewModel = getViewModel();
                if (m_owner != null && m_view != null) {
                    // Skipped when the controller is detached, in which case the view model keeps
                    // its old data.
                    viewModel.setData(data); // Will destroy previous instance if it's there
                    ((DetailsViewInterface) m_view).notifyDataChange();
                }

                if (m_actionsController != null) {
                    // The menu is rebuilt after each load, because the unsubscribe and unfollow
                    // items depend on the loaded data.
                    m_actionsController.invalidateOptionsMenu();
                }

                // The listener hears of each completed load, even after a teardown.
                m_listener.onNotificationLoaded(m_item.getId());
            }

            @Override
            public void onFailure(Throwable t) {
                m_listener.onNotificationFailure();
            }
        });
    }

    /**
     * Empty by default; subclasses override it to act once on data loaded for a push launch.
     */
    public void launchFromPushNotification(ViewModelData data) {

    }

    public ViewControllerHost getActionsController() {
        return m_actionsController;
    }

    /**
     * Callbacks for loading and acting on the notification
     */
    public interface Listener {
        void onNotificationLoaded(long notificationId);
        void onNotificationFailure();
        void onNotificationNotFound(long notificationId);
        void onDeleteNotification(NotificationSummary item);
        void onNotificationFinish(CharSequence mfaUserEmail);
    }

    public Notifications getNotifications() { return m_notifications; }
    public View getView() { return m_view; }
    public CytefenActivity getOwner() { return m_owner; }
}
