/*
 * Controller for a notification whose content the details screen can only show generically. It
 * owns one view model, builds an UnsupportedDetailsView bound to it, and supplies no action bar
 * state and no activity-result handling.
 */
package com.cytefen.android.activity.notifications.details.unsupported;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytefen.android.activity.notifications.details.DetailsController;
import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;

/**
 * Implements logic associated with the notification detail view
 */
public class UnsupportedDetailsController extends DetailsController
{
    public UnsupportedDetailsController(final Notifications model, final NotificationSummary item, final Listener listener)
    {
        super(model, item, listener);
    }

    /**
     * Created once with the controller and handed to every view that doCreateView builds, so a
     * recreated view reads the same loaded data.
     */
    public final UnsupportedDetailsViewModel m_viewModel = new UnsupportedDetailsViewModel();

    @Override
    public DetailsViewModel getViewModel()
    {
        return m_viewModel;
    }

    @Override
    public View doCreateView(Context context)
    {
        return new UnsupportedDetailsView(context, m_viewModel);
    }

    @Override
    public ActionBarState onActionBarUpdate()
    {
        // This screen contributes no action bar state of its own.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // nothing to do here for now
    }
}
