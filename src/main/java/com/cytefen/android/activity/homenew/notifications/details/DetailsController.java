/*
 * Base controller for a notification details screen: it attaches to an owner activity, has a
 * subclass build its view, and on start reloads the notification and turns it into view-model data
 * away from the main thread. onCreate must run before createView, and createView before onStart,
 * or the not-attached checks throw. Data goes from a background queue back through a handler-bound
 * callback, which hands it to the subclass view model and refreshes the view and the options menu.
 * Menu choices go to the listener (delete) or to the subclass (unsubscribe).
 */
package com.cytefen.android.activity.homenew.notifications.details;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;

import com.cytefen.android.R;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DetailsController<
        ViewModel extends DetailsViewModel<ViewModelData>,
        ViewModelData extends com.cytefen.android.activity.homenew.notifications.details.ViewModelData>
        implements ViewController, ViewControllerWithMenu {
    /**
     * Receives the results of this controller: delete requests from the menu, and not-found or
     * failed loads.
     */
    public interface Listener {
        void onDeleteNotification(NotificationSummary item);
        void onNotificationFinish(CharSequence message);
        void onNotificationNotFound(long id);
        void onNotificationFailure();
    }

    private ViewControllerHost m_actionsController;
    /**
     * Atomic because the background build task reads it while the main thread sets it in
     * onDestroy.
     */
    private final AtomicBoolean m_isDestroyed = new AtomicBoolean(false);
    /**
     * Global async queue on which view-model data is built, so the main thread is not blocked.
     */
    private final Dispatcher.Queue m_buildViewModelQueue;

    private final Notifications m_notifications;
    private final NotificationSummary m_item;
    private final Listener m_listener;
    private View m_view;
    private CytefenActivity m_owner;

    private final PendingModelCall m_loadCall;

    protected DetailsController(Notifications notifications, NotificationSummary item, Listener listener) {
        m_notifications = notifications;
        m_item = item;
        m_listener = listener;

        // A no-argument Handler binds to the constructing thread's Looper, so the controller must
        // be built on a Looper thread, normally the main thread, where load callbacks are then
        // delivered.
        final Handler handler = new Handler();
        final CallbackFactory.FromHandler callbackFactory = new CallbackFactory.FromHandler(handler);

        m_loadCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));

        m_buildViewModelQueue = Dispatcher.getGlobal().getAsyncQueue();
    }

    @Override
    public final boolean onBackPressed() {
        // Always false and final, so back presses are always left to the host.
        return false;
    }

    @CallSuper
    @Override
    public void onCreate(final CytefenActivity owner, final ViewControllerHost actionsController) {
        m_owner = owner;
        m_actionsController = actionsController;
    }

    @CallSuper
    @Override
    public void onDestroy(boolean finishing) {
        // Raised before the owner is cleared, so a build still queued returns null instead of
        // using a detached activity.
        m_isDestroyed.set(true);
        m_owner = null;
    }

    @CallSuper
    @Override
    public void onStart() {
        if (m_owner == null) {
            throw new IllegalStateException("not attached");
        }

        // m_view is set only by createView, so that call must come before onStart.
        final View viewCast = m_view;
        if (viewCast == null) {
            throw new IllegalStateException("not attached");
        }

        ((DetailsViewInterface) viewCast).showLoadProgress();

        // A fresh Notification for the item's id is made on each start; its load future is awaited
        // on the worker thread, not here.
        final Notification notification = new Notification(m_notifications, m_item.getId());
        final CallbackFuture<?> futureRefresh = notification.load(true);
        // Captured locally so the background task never reads m_owner, which onDestroy sets to
        // null.
        final CytefenActivity owner = m_owner;

        final CallbackFuture<ViewModelData> dataFuture = m_buildViewModelQueue.submit(
            new Callable<ViewModelData>() {
                @Override
                public ViewModelData call() throws Exception {
                    // Waits for the load to finish before building the data on the worker thread;
                    // once the controller is destroyed, it skips the build and yields null.
                    AsyncUtil.forwardCall(futureRefresh);
                    if (!m_isDestroyed.get()) {
                        return getViewModel().createData(owner.getActivity(), notification);
                    }
                    return null;
                }
            }
        );

        m_loadCall.setCurrent(dataFuture, new DefaultCallback<ViewModelData>(m_owner, dataFuture) {
            @Override
            public boolean onObjectNotFound() {
                // When detached, returns false and leaves the not-found case unhandled here;
                // otherwise it shows the alert and tells the listener which id vanished.
                if (m_owner == null) {
                    return false;
                }
                final Activity activity = m_owner.getActivity();
                if (activity == null) {
                    return false;
                }

                m_owner.errorAlert(activity.getString(R.string.notification_no_longer_applicable), null);
                m_listener.onNotificationNotFound(m_item.getId());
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
                // Data finished after teardown is destroyed at once; since onDestroy also cleared
                // m_owner, setData is skipped, and the view model keeps whatever it held.
                if (m_isDestroyed.get() && data != null) {
                    data.destroy();
                    data = null;
                }
                ViewModel viewModel = getViewModel();
                if (m_owner != null && m_view != null) {
                    // setData destroys any earlier data before storing this one, so repeated
                    // starts don't leak the previous result.
                    viewModel.setData(data);
                    ((DetailsViewInterface) m_view).notifyDataChange();
                }
                // The menu is rebuilt after each load so items that depend on loaded data, such as
                // the unsubscribe entry, can change.
                if (m_actionsController != null) {
                    m_actionsController.invalidateOptionsMenu();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failures only reach the listener; the view gets no error state from here.
                m_listener.onNotificationFailure();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final View createView(ViewGroup parent) {
        if (m_owner == null) {
            throw new IllegalStateException("not attached");
        }

        // The subclass view must implement DetailsViewInterface, because onStart and the load
        // callbacks cast m_view to it.
        final View view = doCreateView(m_owner.getActivity());
        m_view = view;
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.notification_menu_delete, Menu.NONE, R.string.notification_menu_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // The unsubscribe item is added only when the subclass implements
        // NotificationWithUnsubscribe and reports it visible.
        if (this instanceof NotificationWithUnsubscribe) {
            NotificationWithUnsubscribe notificationWithUnsubscribe = (NotificationWithUnsubscribe) this;
            if (notificationWithUnsubscribe.isUnsubscribeMenuItemVisible()) {
                menu.add(Menu.NONE, R.id.notification_menu_unsubscribe, Menu.NONE, R.string.notification_menu_unsubscribe)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This id is only put in the menu when the controller implements
            // NotificationWithUnsubscribe, so the cast holds for items from onCreateOptionsMenu.
            case R.id.notification_menu_unsubscribe:
                ((NotificationWithUnsubscribe) this).unsubscribeFromNotification();
                return true;
            case R.id.notification_menu_delete:
                m_listener.onDeleteNotification(m_item);
                return true;
            default:
                return false;
        }
    }

    protected ViewControllerHost getActionsController() {
        return m_actionsController;
    }

    protected Notifications getNotifications() {
        return m_notifications;
    }

    protected View getView() {
        return m_view;
    }

    public CytefenActivity getOwner() {
        return m_owner;
    }

    protected abstract View doCreateView(Context context);

    /**
     * Called on the worker thread while the data is built and on the main thread in onSuccess.
     */
    protected abstract ViewModel getViewModel();
}
