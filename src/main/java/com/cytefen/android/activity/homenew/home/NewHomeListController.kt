/*
 * Runs the home list tab on top of NewHomeBaseController. It picks a view model by the kind of
 * group being browsed (workspaces, work apps, or an ordinary container), builds the view, and
 * shapes the action bar and back handling by whether the current container is the plain root. Each
 * view-model update shows or hides the add button, then may open account discovery, an onboarding
 * screen or sheet creation. It skips that second step while _ignoreViewModelCallbackAction is set,
 * and account discovery sets that flag. The empty-home check is limited through shared preferences
 * to once a day, unless onboarding is still pending.
 */
package com.cytefen.android.activity.homenew.home

import android.content.Context
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.accountdiscovery.AccountDiscoveryActivity
import com.cytefen.android.activity.homenew.HomeRefresher
import com.cytefen.android.activity.homenew.NewHomeTabController
import com.cytefen.android.activity.homenew.home.view.NewHomeNavigationView
import com.cytefen.android.activity.homenew.home.view.NewHomeNavigationView.TransitionMode
import com.cytefen.android.activity.homenew.home.view.Transition
import com.cytefen.android.activity.homenew.home.viewmodel.INewHomeNavigationViewModel
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeBaseViewModel
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeNavigationViewModel
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeWorkAppsViewModel
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeWorkspacesViewModel
import com.cytefen.android.activity.launcher.PushNotificationIntroActivity
import com.cytefen.android.apiclientprovider.dto.ProductCode
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.HomeContainer
import com.cytefen.android.model.HomeItem
import com.cytefen.android.model.Locator
import com.cytefen.android.model.Session
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.smsheet.IndexedCollator
import java.util.Date
import java.util.concurrent.TimeUnit

class NewHomeListController(
    session: Session, persistentId: String, homeRefresher: HomeRefresher,
    locatorToScrollTo: Locator<out HomeItem>?, tabChangeLocator: NewHomeTabController.TabChangeLocator
) : NewHomeBaseController(
    session, persistentId, homeRefresher, locatorToScrollTo, tabChangeLocator
) {
    override val loadUiTraceLabel: UILabel = UILabel.HOME_LOAD_UI_AVAILABLE

    /**
     * The group checks compare the current navigation record's container type by identity, so each
     * is true only while browsing inside that group.
     */
    private val isUnderWorkspacesGroup: Boolean
        private get() = currentNavigationItem.containerType === NavigationHistoryRecord.ContainerType.WORKSPACES

    private val isUnderWorkAppsGroup: Boolean
        private get() = currentNavigationItem.containerType === NavigationHistoryRecord.ContainerType.WORKAPPS

    override fun reportMetricsScreen() {
        MetricsScreen.NEW_HOME_LIST.report()
    }

    /**
     * Gives one of three shapes. At the plain root the bar shows the home title. Inside a folder
     * or group it shows an up arrow and the view model's title on several lines. Before any view
     * model exists it shows the home title only until the home has loaded.
     */
    override fun onActionBarUpdate(): ActionBarState? {
        var state: ActionBarState? = null
        val context: Context? = context
        // This is always null, so with no context the title is null.
        val workappsTitle: String? = null
        if (viewModel != null) {
            state =
                if (isRoot(currentContainer) && !isUnderWorkspacesGroup && !isUnderWorkAppsGroup) {
                    ActionBarState.Builder()
                        .showTitleEnabled(true)
                        .setTitle(if (context != null) context.getString(R.string.home_screen_title) else workappsTitle)
                        .create()
                } else {
                    ActionBarState.Builder()
                        .showUpEnabled(true)
                        .showTitleEnabled(false)
                        .showLogoEnabled(false)
                        .setCustomView(null, null)
                        .showCustomViewEnabled(false)
                        .setTitle(viewModel!!.getTitle())
                        .setShowMultilineTitle(true)
                        .create()
                }
        } else {
            state = ActionBarState.Builder()
                .setTitle(if (context != null) context.getString(R.string.home_screen_title) else workappsTitle)
                .showTitleEnabled(!isHomeLoaded)
                .create()
        }
        return state
    }

    /**
     * Returns false at the plain root so the caller handles back itself. Anywhere else it plays a
     * folder-out transition and moves up one level.
     */
    override fun onBackPressed(): Boolean {
        if (isRoot(currentContainer) && !isUnderWorkspacesGroup && !isUnderWorkAppsGroup) {
            return false
        }
        val view: NewHomeNavigationView? = view
        if (viewModel != null && view != null) {
            MetricsEvents.makeBack().report()
            view.makeTransition(
                Transition(
                    TransitionMode.ChildFolder,
                    TransitionMode.Folder
                )
            )
            // Runs after the transition is requested, so the animation starts from the child
            // folder's content.
            navigateBack()
            return true
        }
        // With no view model or no view, back is left unconsumed.
        return false
    }

    override fun createViewForController(context: Context): NewHomeNavigationView {
        return NewHomeNavigationView(
            context, isAddButtonAvailable(currentContainer), viewModelFilter.isActive
        )
    }

    /**
     * The add button's visibility is recomputed for the current container on every update, whether
     * or not the follow-up screens run.
     */
    override fun onViewModelUpdated(value: INewHomeNavigationViewModel) {
        val view: NewHomeNavigationView? = view
        if (view != null) {
            if (!isAddButtonAvailable(currentContainer)) {
                view.makeTransition(
                    Transition(
                        TransitionMode.AddNewVisible,
                        TransitionMode.AddNewInvisible
                    )
                )
            } else {
                view.makeTransition(
                    Transition(
                        TransitionMode.AddNewInvisible,
                        TransitionMode.AddNewVisible
                    )
                )
            }
            if (!_ignoreViewModelCallbackAction) {
                // Account discovery takes precedence. The empty-home check runs only when
                // discovery is not due and the push-notification intro no longer needs to be
                // shown.
                if (canShowAccountDiscoveryScreen && session.m_accountInfoRepository.shouldShowAccountDiscovery()) {
                    showAccountDiscovery()
                } else if (introScreensAreComplete()) {
                    createSheetIfHomeEmpty(value)
                }
            }
        }
    }

    private fun introScreensAreComplete(): Boolean {
        return !PushNotificationIntroActivity.shouldDisplay()
    }

    /**
     * With a one-day timeout, a check at time T followed by an update at T plus one hour skips the
     * body. The exception is when onboarding is enabled for the current account and has not been
     * skipped or passed.
     */
    private fun createSheetIfHomeEmpty(viewModel: INewHomeNavigationViewModel) {
        val controller = AppController.getInstance()
        val sharedPreferences = controller.sharedPreferences
        // Don't check too frequently for the existence of an empty home
        val lastEmptyHomeCheck = sharedPreferences.lastEmptyHomeCheckTime
        val now = Date().time
        if (now > lastEmptyHomeCheck + EMPTY_HOME_CHECK_TIMEOUT ||
            session.m_accountInfoRepository.getAccountInfo(session.m_accountInfoRepository.getCurrentEmail())?.onboardingExperienceEnabled == true &&
            !sharedPreferences.isOnboardingScreenSkippedOrPassed
        ) {
            // Acts only at the home root with no items and when that container allows editing
            // children.
            if (currentContainer == home && viewModel.getItems().isEmpty() && currentContainer.canEditChildren()) {
                if (session.m_accountInfoRepository.getAccountInfo(session.m_accountInfoRepository.getCurrentEmail())?.onboardingExperienceEnabled == true) {
                    // When onboarding is enabled but the product is not a trial, neither the
                    // onboarding screen nor a new sheet is shown.
                    if (session.m_accountInfoRepository.getProductCode() == ProductCode.TRIAL) {
                        // Clears the stored skipped-or-passed flag before showing onboarding, so
                        // the onboarding condition above keeps holding until the screen records an
                        // outcome.
                        sharedPreferences.isOnboardingScreenSkippedOrPassed = false
                        showOnBoardingScreen()
                    }
                } else {
                    createSheet()
                }
            }
            // The timestamp is saved whenever the outer condition passes, even if nothing was
            // shown, which starts a new one-day wait.
            sharedPreferences.setLastEmptyHomeCheckTime(now)
        }
    }

    private fun showAccountDiscovery() {
        _ignoreViewModelCallbackAction = true
        // Throws if the controller has no context at this point.
        val context = (context as Context?)!!
        context.startActivity(AccountDiscoveryActivity.getStartIntent(context))
    }

    /**
     * The workspaces and work apps models are built from the current container's children and a
     * fixed title. The plain model receives the parent container itself.
     */
    override fun createNavigationViewModel(
        parent: HomeContainer,
        collator: IndexedCollator,
        context: Context
    ): INewHomeNavigationViewModel {
        val viewModel: NewHomeBaseViewModel
        if (isUnderWorkspacesGroup) {
            viewModel = NewHomeWorkspacesViewModel(
                currentContainer.children,
                context.getString(R.string.workspaces_title), collator, context, viewModelFilter
            )
        } else if (isUnderWorkAppsGroup) {
            viewModel = NewHomeWorkAppsViewModel(
                currentContainer.children,
                context.getString(R.string.apps_title), collator, context, viewModelFilter
            )
        } else {
            viewModel = NewHomeNavigationViewModel(parent, collator, context, viewModelFilter)
        }
        return viewModel
    }

    /**
     * Groups never offer the add button, whatever canAddSheet reports.
     */
    private fun isAddButtonAvailable(currentContainer: HomeContainer): Boolean {
        return canAddSheet(currentContainer) && !isUnderWorkspacesGroup && !isUnderWorkAppsGroup
    }

    companion object {
        /**
         * One day, which is 86,400,000 ms.
         */
        private val EMPTY_HOME_CHECK_TIMEOUT = TimeUnit.DAYS.toMillis(1)
    }
}
