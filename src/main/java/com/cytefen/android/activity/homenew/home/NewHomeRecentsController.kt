/*
 * Runs the recents tab on the shared base controller. It passes no locator to scroll to and builds
 * its view model over the home's recents list. Its view never offers the add button, it never
 * consumes back, and view-model updates trigger nothing here.
 */
package com.cytefen.android.activity.homenew.home

import android.content.Context
import com.cytefen.android.R
import com.cytefen.android.activity.homenew.HomeRefresher
import com.cytefen.android.activity.homenew.NewHomeTabController
import com.cytefen.android.activity.homenew.home.view.NewHomeNavigationView
import com.cytefen.android.activity.homenew.home.viewmodel.INewHomeNavigationViewModel
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeRecentsViewModel
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.HomeContainer
import com.cytefen.android.model.HomeDisplayItem
import com.cytefen.android.model.Session
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.smsheet.IndexedCollator

class NewHomeRecentsController(
    session: Session, persistentId: String, homeRefresher: HomeRefresher,
    tabChangeLocator: NewHomeTabController.TabChangeLocator
) : NewHomeBaseController(
    session, persistentId, homeRefresher, null, tabChangeLocator
) {
    override val loadUiTraceLabel: UILabel = UILabel.RECENTS_LOAD_UI_AVAILABLE

    override fun reportMetricsScreen() {
        MetricsScreen.NEW_HOME_RECENTS.report()
    }

    override fun createNavigationViewModel(
        parent: HomeContainer,
        collator: IndexedCollator,
        context: Context
    ): INewHomeNavigationViewModel {
        // Recents always come from the home reached through the parent, and the title passed in is
        // empty; the action bar supplies the visible title.
        return NewHomeRecentsViewModel(
            parent.getHome()
                .getRecents(), "", collator, context, viewModelFilter
        )
    }

    override fun createViewForController(context: Context): NewHomeNavigationView {
        return NewHomeNavigationView(context, false, viewModelFilter.isActive)
    }

    override fun onActionBarUpdate(): ActionBarState? {
        var state: ActionBarState? = null
        val context: Context? = context
        // Without a context no action-bar state is produced.
        if (context != null) {
            val titleBuilder = ActionBarState.Builder()
                .showTitleEnabled(true)
                .setTitle(this.context?.getString(R.string.recents_title))
            state = titleBuilder.create()
        }
        return state
    }

    /**
     * Items already in recents are located in place; any other item requires navigating to the
     * home first.
     */
    override fun shouldNavigateHomeToLocate(homeDisplayItem: HomeDisplayItem): Boolean {
        return !home.getRecents().contains(homeDisplayItem)
    }

    /**
     * Recents has no inner levels to step back through, so back is always left to the caller.
     */
    public override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * No add-button toggling or follow-up screens run for recents.
     */
    override fun onViewModelUpdated(value: INewHomeNavigationViewModel) {
        //no op
    }
}
