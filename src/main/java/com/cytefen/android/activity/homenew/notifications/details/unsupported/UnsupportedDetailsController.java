package com.cytefen.android.activity.homenew.notifications.details.unsupported;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytefen.android.activity.homenew.notifications.details.DetailsController;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.framework.legacymvc.ActionBarState;

/**
 * Controller class for opening notification details of an unsupported notification type.
 */
public class UnsupportedDetailsController extends DetailsController {

    private final UnsupportedDetailsViewModel m_viewModel = new UnsupportedDetailsViewModel();

    /**
     * Instantiates a new Unsupported details controller.
     *
     * @param notifications  the notifications object
     * @param notification   the notification object
     * @param detailListener the listener to attach to the {@link DetailsController}
     */
    public UnsupportedDetailsController(Notifications notifications, NotificationSummary notification, Listener detailListener) {
        // The base constructor runs before this class's constructor body, and m_viewModel is
        // already initialised by then. That holds only while the base constructor does not call
        // getViewModel().
        super(notifications, notification, detailListener);
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.NOTIFICATION_DETAILS_UNSUPPORTED.report();
    }

    @Override
    protected DetailsViewModel getViewModel() {
        // Always the same instance that doCreateView hands to the view, so the controller and the
        // view share one data state.
        return m_viewModel;
    }

    @Override
    protected View doCreateView(Context context) {
        return new UnsupportedDetailsView(context, m_viewModel);
    }

    /**
     * Returning null gives this screen no action bar state of its own.
     */
    @Override
    public ActionBarState onActionBarUpdate() {
        // no action bar state for this view
        return null;
    }

    /**
     * This screen starts no activity for a result, so every result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        return;

    }
}
