/*
 * Drives the favorites tab of the new home screen, where the root level lists favorites and deeper
 * levels show a container opened from them. Every behaviour (view model choice, action bar, back
 * handling, add button) branches on isRoot(currentContainer) or isRoot(parent), so one controller
 * serves both the favorites list and any folder reached from it. Back presses below the root play
 * a child-to-folder transition and then call navigateBack, and each view model update re-evaluates
 * whether the add button should be visible.
 */
package com.cytefen.android.activity.homenew.home

import android.content.Context

import com.cytefen.android.R
import com.cytefen.android.activity.homenew.HomeRefresher
import com.cytefen.android.activity.homenew.NewHomeTabController
import com.cytefen.android.activity.homenew.home.view.NewHomeNavigationView
import com.cytefen.android.activity.homenew.home.view.Transition
import com.cytefen.android.activity.homenew.home.viewmodel.INewHomeNavigationViewModel
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeBaseViewModel
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeFavoritesRootViewModel
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeNavigationViewModel
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.HomeContainer
import com.cytefen.android.model.HomeDisplayItem
import com.cytefen.android.model.Locator
import com.cytefen.android.model.Session
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.smsheet.IndexedCollator

/**
 * NewHomeController that shows the favorited entities from new home.
 */
internal class NewHomeFavoritesController(session: Session, persistentId: String, homeRefresher: HomeRefresher,
                                          locatorToScrollTo: Locator<out HomeDisplayItem>?,
                                          tabChangeLocator: NewHomeTabController.TabChangeLocator):
        NewHomeBaseController(session, persistentId, homeRefresher, locatorToScrollTo, tabChangeLocator) {
    override val loadUiTraceLabel: UILabel = UILabel.FAVORITES_LOAD_UI_AVAILABLE

    override fun reportMetricsScreen() {
        MetricsScreen.NEW_HOME_FAVORITES.report()
    }

    override fun createNavigationViewModel(parent: HomeContainer, collator: IndexedCollator,
                        context: Context): INewHomeNavigationViewModel {
        val viewModel: NewHomeBaseViewModel
        // The root is built from parent.home.favorites rather than from the container itself; any
        // deeper container gets the ordinary navigation view model over its own children.
        if (isRoot(parent)) {
            viewModel = NewHomeFavoritesRootViewModel(parent.home.favorites,
                    collator, context, viewModelFilter)
        } else {
            viewModel = NewHomeNavigationViewModel(parent, collator, context, viewModelFilter)
        }

        return viewModel
    }

    override fun onActionBarUpdate(): ActionBarState? {
        // Copied into a local so the null check below smart-casts, which a property read cannot
        // guarantee.
        val viewModel: INewHomeNavigationViewModel? = viewModel
        if (viewModel != null) {
            val builder = ActionBarState.Builder()
            if (isRoot(currentContainer)) {
                builder.showTitleEnabled(true).setTitle(context?.getString(R.string.favorites))
            } else {
                // Below the root the title comes from the view model and may wrap onto several
                // lines, with an up arrow instead of a logo or custom view.
                builder.showUpEnabled(true).showTitleEnabled(false)
                .showLogoEnabled(false).setCustomView(null, null).showCustomViewEnabled(false)
                .setTitle(viewModel.title).setShowMultilineTitle(true)
            }
            return builder.create()
        }

        // Before a view model exists the action bar shows no title at all.
        return ActionBarState.Builder().showTitleEnabled(false).create()
    }

    override fun onBackPressed(): Boolean {
        // At the root the press is not consumed (false), leaving it to whatever handles back
        // outside this controller.
        if (isRoot(currentContainer)) {
            return false
        }
        MetricsEvents.makeBack().report()
        // The transition is requested before navigateBack; if no view exists only the navigation
        // step runs.
        view?.run { makeTransition(Transition(NewHomeNavigationView.TransitionMode.ChildFolder,
                NewHomeNavigationView.TransitionMode.Folder)) }
        navigateBack()
        return true
    }

    override fun createViewForController(context: Context): NewHomeNavigationView {
        return NewHomeNavigationView(context, isAddButtonAvailable(currentContainer), viewModelFilter.isActive())
    }

    override fun shouldNavigateHomeToLocate(homeDisplayItem: HomeDisplayItem): Boolean {
        var item = homeDisplayItem
        // Walks up the parent chain and stops at the first favorite, e.g. sheet S in favorited
        // folder F in home H: S is not a favorite, move to F, F has a parent and is a favorite, so
        // false. The topmost ancestor (no parent) is never tested, and a chain with no favorite
        // returns true.
        while (getParent(item) != null) {
            if (item.isFavorite) {
                return false
            }

            item = getParent(item)!!
        }
        return true
    }

    override fun onViewModelUpdated(value: INewHomeNavigationViewModel) {
        view?.run {
            // Re-checked after every update because the current container may have changed, e.g.
            // from the root (never an add button) to an editable folder.
            if (!isAddButtonAvailable(currentContainer)) {
                makeTransition(Transition(NewHomeNavigationView.TransitionMode.AddNewVisible,
                        NewHomeNavigationView.TransitionMode.AddNewInvisible))
            } else {
                makeTransition(Transition(NewHomeNavigationView.TransitionMode.AddNewInvisible,
                        NewHomeNavigationView.TransitionMode.AddNewVisible))
            }
        }
    }

    /**
     * The root never offers the add button; deeper containers need canAddSheet to pass.
     */
    private fun isAddButtonAvailable(parent: HomeContainer): Boolean {
        return !isRoot(parent) && canAddSheet(parent)
    }
}
