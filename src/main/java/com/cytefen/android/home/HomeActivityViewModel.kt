/*
 * Drives the home screen's shared state from its repositories. launchRefresh starts one child
 * coroutine per repository in viewModelScope, and each child decides from force and staleness
 * whether to refresh. runRefresh hands a failing refresh's exception to the screen's listener, so
 * one failure does not stop the others. The refreshing indicator merges the flag set around
 * launchRefresh, the minimum-duration flag and the offline dashboard and form progress flows, and
 * it is shared eagerly from viewModelScope together with the badge and work apps flows, so they
 * collect from construction until the view model is cleared.
 */
package com.cytefen.android.home

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import com.cytefen.android.repositories.dashboards.DashboardRepository
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.notifications.NotificationsRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * State of the home screen as a whole: refreshes of the repositories that its tabs show, the
 * refreshing indicator, the unseen notification badge and whether work apps are available.
 */
class HomeActivityViewModel @AssistedInject constructor(
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val formsRepository: FormsRepository,
    private val dashboardRepository: DashboardRepository,
    private val homeRepository: HomeRepository,
    private val metricsProvider: MetricsProvider,
    private val networkStatusProvider: NetworkStatusProvider,
    private val notificationsRepository: NotificationsRepository,
    private val recentsRepository: RecentsRepository,
    private val workAppsRepository: WorkAppsRepository,
    private val asyncConversationsRepository: AsyncConversationsRepository,
    private val isOfflineEnabledUseCase: IsOfflineEnabledUseCase,
) : ViewModel() {

    /**
     * Assisted factory: the caller supplies the SavedStateHandle and the injector fills in every
     * other constructor argument.
     */
    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): HomeActivityViewModel
    }

    /**
     * True while a refresh started by [launchRefresh] runs.
     */
    private val refreshingLaunchedStateFlow = MutableStateFlow(false)

    /**
     * Held true for a minimum time by minimumDurationRefresh, so a quick refresh still shows.
     */
    internal val refreshingMinimumDurationStateFlow = MutableStateFlow(false)

    /**
     * Collected eagerly from construction and false until the merged flow emits, so the indicator
     * reads as idle before any source reports.
     */
    val refreshingStateFlow: StateFlow<Boolean> = HomeActivityCombinedFlow(
        arrayOf(
            refreshingLaunchedStateFlow,
            refreshingMinimumDurationStateFlow,
            HomeActivityRefreshingFlow(dashboardRepository.offlineDashboardRefreshProgressFlow),
            formsRepository.offlineFormRefreshInProgressStateFlow,
        )
    ).stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Starts at 0 until the repository's flow first emits.
     */
    val unseenNotificationCountStateFlow: StateFlow<Int> =
        notificationsRepository.getUnseenNotificationCountFlow()
            .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Shared with a replay of one, so a screen that subscribes late still receives the latest
     * availability at once; unlike a StateFlow it has no value before the repository emits.
     */
    val workAppsAvailableSharedFlow: SharedFlow<Boolean> =
        HomeActivityNonEmptyFlow(workAppsRepository.appsByNameAscFlow as Flow<List<*>>)
            .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    private var onRefreshExceptionListener: ((Exception) -> Unit)? = null

    /**
     * Receives the exceptions of background refreshes; does nothing while no screen listens.
     */
    val onRefreshException: (Exception) -> Unit = { e -> onRefreshExceptionListener?.invoke(e) }

    /**
     * Passing null detaches the screen, and later refresh exceptions are then dropped.
     */
    fun setOnRefreshException(listener: ((Exception) -> Unit)?) {
        onRefreshExceptionListener = listener
    }

    fun markHomeRepositoryAsStale() {
        homeRepository.markAsStale()
    }

    /**
     * The first refresh after sign-in: home and recents together. Exceptions reach the caller.
     */
    suspend fun initialRefresh() {
        // Both refreshes run concurrently; if either throws, awaitAll fails and coroutineScope
        // cancels the other before rethrowing.
        coroutineScope {
            listOf(
                async { initialHomeRefresh() },
                async { initialRecentsRefresh() },
            ).awaitAll()
        }
    }

    /**
     * Refreshes the repositories that the home tabs show, each on its own so one failure does not
     * stop the others. [setRefreshing] shows the refreshing indicator while it runs, for at least
     * its minimum time; without it (a pull to refresh, which has its own spinner) the refresh is
     * forced by default. Unless [force]d, only stale repositories are refreshed.
     */
    fun launchRefresh(setRefreshing: Boolean = true, force: Boolean = !setRefreshing) {
        // Offline, the call returns before touching either refreshing flag, so no indicator
        // appears for a refresh that never starts.
        if (!networkStatusProvider.hasConnectivity) {
            return
        }
        if (setRefreshing) {
            // Launched apart from the refresh so the minimum display time runs on its own clock
            // and the indicator does not drop as soon as a fast refresh ends.
            viewModelScope.launch { minimumDurationRefresh() }
        }
        viewModelScope.launch {
            if (setRefreshing) {
                refreshingLaunchedStateFlow.value = true
            }
            try {
                // Waits for all seven children, and because runRefresh catches their ordinary
                // exceptions one failure does not cancel its siblings. For example launchRefresh()
                // defaults to setRefreshing true and force false, so only stale repositories
                // refresh, while launchRefresh(false) forces them all.
                coroutineScope {
                    launch { runRefresh(force || homeRepository.isStale()) { launchedHomeRefresh() } }
                    launch { runRefresh(force || recentsRepository.isStale()) { launchedRecentsRefresh() } }
                    // With != false, a null staleness counts as stale just as true does.
                    launch { runRefresh(force || notificationsRepository.isStale() != false) { launchedNotificationsRefresh() } }
                    launch { runRefresh(force || workAppsRepository.isStale()) { launchedWorkappsRefresh() } }
                    launch {
                        // Offline dashboards refresh only when offline use is enabled for
                        // dashboards; && short-circuits, so even force cannot bypass that check
                        // and isStale is not consulted when it is off.
                        runRefresh(isOfflineEnabledUseCase(CytefenItemType.DASHBOARD) && (force || dashboardRepository.isStale())) {
                            launchedOfflineDashboardsRefresh()
                        }
                    }
                    launch {
                        runRefresh(isOfflineEnabledUseCase(CytefenItemType.FORM) && (force || formsRepository.isStale())) {
                            launchedOfflineFormsRefresh()
                        }
                    }
                    // Cleanup runs on every launch, whatever force and staleness say.
                    launch { runRefresh(true) { cleanUpObsoleteComments() } }
                }
            } finally {
                // In finally so the launched flag clears even when the scope is cancelled, leaving
                // no stuck indicator.
                if (setRefreshing) {
                    refreshingLaunchedStateFlow.value = false
                }
            }
        }
    }

    /**
     * CancellationException is rethrown so cancelling viewModelScope still stops the refresh; any
     * other Exception goes to onRefreshException instead of failing the enclosing scope, while
     * throwables that are not Exceptions still propagate.
     */
    private suspend fun runRefresh(needed: Boolean, refresh: suspend () -> Unit) {
        if (!needed) {
            return
        }
        try {
            refresh()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onRefreshException(e)
        }
    }

    internal suspend fun refreshHome() = homeRepository.refresh()

    internal suspend fun refreshRecents() = recentsRepository.refresh()

    internal suspend fun refreshNotifications() = notificationsRepository.refreshNotifications()

    internal suspend fun refreshWorkapps() = workAppsRepository.refresh()

    internal suspend fun refreshOfflineDashboards() = dashboardRepository.refreshOfflineDashboards()

    internal suspend fun refreshOfflineForms() = formsRepository.refreshOfflineForms()

    private suspend fun cleanUpObsoleteComments() {
        // Both deletions run only when the repository reports obsolete comments or attachments,
        // and in this order: local comments first, then attachment cleanup.
        if (asyncConversationsRepository.containsObsoleteCommentsOrAttachments()) {
            asyncConversationsRepository.deleteLocalObsoleteComments()
            asyncConversationsRepository.executeObsoleteAttachmentsCleanUp()
        }
    }
}
