/*
 * Controls the sharing invitation details screen. The constructor builds the view model from the
 * summary and the session's collator. doCreateView obtains a bitmap cache from the repository on
 * first use and passes it to a new details view, and onDestroy releases that cache. When the
 * screen is opened from a push notification, the controller starts the shared object's open intent
 * right away.
 */
package com.cytefen.android.activity.notifications.details.sharing;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytefen.android.activity.notifications.details.DetailsController;
import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.activity.notifications.details.ViewModelData;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;

/**
 * Notifications Details View MVC Controller
 */
public final class SharingInvitationDetailsController extends DetailsController
{
    public final SharingInvitationViewModel m_viewModel;
    public final Session m_session;
    public BitmapCache m_bitmapCache;

    /**
     * Constructor
     *
     * @param model    model for the controller
     * @param summary  the notification summary this controller will handle
     * @param listener view controller listener
     */
    public SharingInvitationDetailsController(
        Notifications model, NotificationSummary summary,
        final Listener listener)
    {
        super(model, summary, listener);
        m_viewModel = new SharingInvitationViewModel(summary, model.getSession().getCollator());
        m_session = model.getSession();
    }

    /** {@inheritDoc} */
    @Override
    public DetailsViewModel getViewModel()
    {
        return m_viewModel;
    }

    /** {@inheritDoc} */
    @Override
    public View doCreateView(Context context)
    {
        if (m_bitmapCache == null)
        {
            // The cache is obtained only when none is held, so repeated view creation reuses one
            // cache; the 1 passed here matches the 1 given to releaseBitmapCache.
            m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_session, context.getResources().getDisplayMetrics(), 1);
        }
        return new SharingInvitationDetailsView(context, m_viewModel, m_bitmapCache);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onDestroy(boolean activityFinishing)
    {

        if (m_bitmapCache != null)
        {
            BitmapCacheRepository.releaseBitmapCache(1);
            // Nulling the field keeps a second onDestroy from releasing again and lets a later
            // doCreateView obtain a new cache.
            m_bitmapCache = null;
        }

        super.onDestroy(activityFinishing);
    }

    /** {@inheritDoc} */
    @Override
    public ActionBarState onActionBarUpdate()
    {
        return null;
    }

    @Override
    public void launchFromPushNotification(ViewModelData data)
    {
        super.launchFromPushNotification(data);
        // Without data or an owner there is nothing to launch beyond what the base class already
        // did.
        if (data == null || getOwner() == null)
        {
            return;
        }
        // The data must be a SharingInvitationDetailsViewModelData; a null open intent means
        // nothing is started.
        Intent intent = ((SharingInvitationDetailsViewModelData) data).getObjectOpenIntent();
        if (intent == null)
        {
            return;
        }
        getOwner().getActivity().startActivity(intent);
    }
}
