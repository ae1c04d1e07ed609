/*
 * Turns the repository's notification flows into UI state for a two-tab notifications screen and
 * runs user actions against the repository and the license service. The tab and the scroll
 * position are held in mutable flows that callers set. Derived flows combine them with the
 * notification lists and service availability, and they run only while collected. The
 * new-notification banner counts the items ahead of the first notification's id saved at the last
 * reset; resetBanner updates that id, keeps it in the SavedStateHandle and marks unseen
 * notifications as unread. Repository writes are launched in viewModelScope, so they stop when the
 * ViewModel is cleared.
 */
package com.cytefen.android.home.notifications

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.HomeTab
import com.cytefen.android.home.R
import com.cytefen.android.home.network.LicenseApiService
import com.cytefen.android.repositories.notifications.NotificationsRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Maps a repository item to the UI model. A null subject becomes an empty string, and the raw id
 * is wrapped with the NOTIFICATION item type.
 */
internal fun NotificationsRepository.NotificationItem.toNotificationViewModelItem() = NotificationViewModelItem(
    createdAt = createdAt,
    displayName = triggeredByDisplayName,
    message = message,
    profileImageId = triggeredByImageId,
    cytefenItemId = CytefenItemId(id, CytefenItemType.NOTIFICATION),
    subject = subject ?: "",
    unread = unread,
)

/**
 * SavedStateHandle key under which the first notification's id at the last banner reset is stored,
 * so the banner count survives state restoration.
 */
private const val NEW_NOTIFICATION_BANNER_DISMISS_NOTIFICATION_ID_KEY = "newest_notification_id_at_last_banner_dismiss"

class NotificationsListViewModel @AssistedInject constructor(
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val licenseApiService: LicenseApiService,
    private val metricsProvider: MetricsProvider,
    private val notificationsRepository: NotificationsRepository
) : ViewModel() {

    /**
     * Assisted factory: the caller supplies the SavedStateHandle, and Dagger injects the other
     * constructor parameters.
     */
    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): NotificationsListViewModel
    }

    /**
     * Starts from the saved id, or null when none was stored. Null makes the banner count the
     * whole list.
     */
    private val notificationIdAtLastBannerResetStateFlow: MutableStateFlow<Long?> =
        MutableStateFlow(savedStateHandle[NEW_NOTIFICATION_BANNER_DISMISS_NOTIFICATION_ID_KEY])

    /**
     * The map lambda reads currentTabStateFlow and scrolledToTopOfAllStateFlow, which are declared
     * further down. It can do so because WhileSubscribed runs the lambda only after a collector
     * appears, which is after construction.
     */
    val allNotificationsStateFlow: StateFlow<List<NotificationViewModelItem>> =
        notificationsRepository.getAllNotificationsFlow().map {
            it.map { notification ->
                notification.toNotificationViewModelItem()
            }.also {
                // A new notification arriving while the All tab is shown and scrolled to the top
                // resets the banner right away, so the banner stays hidden.
                if (currentTabStateFlow.value == HomeTab.NOTIFICATIONS_ALL &&
                    scrolledToTopOfAllStateFlow.value
                ) {
                    resetBanner()
                }
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = emptyList()
        )

    /**
     * Unlike the All list, new items here never reset the banner.
     */
    val requestsNotificationsStateFlow: StateFlow<List<NotificationViewModelItem>> =
        notificationsRepository.getRequestsNotificationsFlow().map {
            it.map { notification ->
                notification.toNotificationViewModelItem()
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = emptyList()
        )

    private val notificationServiceAvailableStateFlow: StateFlow<Boolean> =
        notificationsRepository.getNotificationServiceAvailableFlow()
            // Null, not yet known, counts as available like the initial value.
            .map { it != false }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = true
            )

    /**
     * Counts the notifications ahead of the saved id. For example, with ids [9, 8, 7, 5] and a
     * saved id of 7, indexOfFirst gives 2, so the count is 2. An id no longer in the list gives
     * -1, which is raised to 0, so there is no banner. A null id counts the whole list, here 4.
     */
    private val notificationsSinceBannerDismissFlow: Flow<Int> = notificationIdAtLastBannerResetStateFlow
        .combine(allNotificationsStateFlow) { notificationId, notifications ->
            if (notificationId != null) {
                notifications.indexOfFirst { notification ->
                    notification.cytefenItemId!!.numericId == notificationId
                }.coerceAtLeast(0)
            } else {
                notifications.size
            }
        }

    /**
     * The screen starts on the All tab. setCurrentTab keeps the value to one of the two
     * notification tabs.
     */
    private val currentTabMutableStateFlow: MutableStateFlow<HomeTab> = MutableStateFlow(HomeTab.NOTIFICATIONS_ALL)
    internal val currentTabStateFlow: StateFlow<HomeTab> = currentTabMutableStateFlow.asStateFlow()

    /**
     * Starts true, so before any scroll report a new notification on the All tab resets the banner
     * instead of counting toward it.
     */
    private val scrolledToTopOfAllStateFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)

    /**
     * True only when the All tab is shown, the list is non-empty and the service is available.
     * showClearAllStateFlow is this same flow.
     */
    val showAllNotificationsListStateFlow: StateFlow<Boolean> =
        combine(
            currentTabStateFlow,
            allNotificationsStateFlow,
            notificationServiceAvailableStateFlow
        ) { tab, notifications, available ->
            tab == HomeTab.NOTIFICATIONS_ALL && notifications.isNotEmpty() && available
        }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = false
            )

    // Clear all only shows if we're on notifications tab, service is available, and there's at least 1 notification
    val showClearAllStateFlow: StateFlow<Boolean> =
        showAllNotificationsListStateFlow

    /**
     * Same rule as the All list flow, but for the Requests tab and its own list.
     */
    val showRequestsNotificationsListStateFlow: StateFlow<Boolean> =
        combine(
            currentTabStateFlow,
            requestsNotificationsStateFlow,
            notificationServiceAvailableStateFlow
        ) { tab, notifications, available ->
            tab == HomeTab.NOTIFICATIONS_REQUESTS && notifications.isNotEmpty() && available
        }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = false
            )

    // Empty state icon shows unless the service is available and the current tab has at least one notification
    val showEmptyOrUnavailableIconStateFlow: StateFlow<Boolean> =
        combine(
            currentTabStateFlow,
            allNotificationsStateFlow,
            requestsNotificationsStateFlow,
            notificationServiceAvailableStateFlow
        ) { tab, allNotifications, requestsNotifications, serviceAvailable ->
            when (tab) {
                // The else branch throws, so this flow relies on setCurrentTab's check allowing
                // only these two tabs.
                HomeTab.NOTIFICATIONS_ALL -> !serviceAvailable || allNotifications.isEmpty()
                HomeTab.NOTIFICATIONS_REQUESTS -> !serviceAvailable || requestsNotifications.isEmpty()
                else -> throw IllegalStateException("unexpected tab $tab")
            }
        }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = true
            )

    /**
     * The offline title wins over the empty title, whatever the tab or lists hold.
     */
    val emptyStateTitleStateFlow: StateFlow<Int?> =
        combine(
            currentTabStateFlow,
            allNotificationsStateFlow,
            requestsNotificationsStateFlow,
            notificationServiceAvailableStateFlow
        ) { tab, allNotifications, requestsNotifications, serviceAvailable ->
            if (!serviceAvailable) {
                // Chosen when the service is unavailable; the body flow then gives null, so only
                // this title shows.
                R.string.home_empty_state_notifications_offline
            } else if ((tab == HomeTab.NOTIFICATIONS_ALL && allNotifications.isEmpty()) ||
                (tab == HomeTab.NOTIFICATIONS_REQUESTS && requestsNotifications.isEmpty())
            ) {
                R.string.home_empty_state_notifications_title
            } else {
                null
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = null
        )

    /**
     * A body text exists only while the service is available and the current tab's list is empty.
     * Otherwise the result is null.
     */
    val emptyStateBodyStateFlow: StateFlow<Int?> =
        combine(
            currentTabStateFlow,
            allNotificationsStateFlow,
            requestsNotificationsStateFlow,
            notificationServiceAvailableStateFlow
        ) { tab, allNotifications, requestsNotifications, serviceAvailable ->
            if (serviceAvailable && tab == HomeTab.NOTIFICATIONS_ALL && allNotifications.isEmpty()) {
                R.string.home_empty_state_notifications_all_body
            } else if (serviceAvailable
                && tab == HomeTab.NOTIFICATIONS_REQUESTS && requestsNotifications.isEmpty()
            ) {
                R.string.home_empty_state_notifications_requests_body
            } else {
                null
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = null
        )

    // Doesn't show if we're on the All tab and scrolled to top or the count is 0
    val bannerCountStateFlow: StateFlow<Int?> =
        combine(
            currentTabStateFlow,
            scrolledToTopOfAllStateFlow,
            notificationsSinceBannerDismissFlow
        ) { tab, scrolledToTopOfAll, count ->
            if (tab == HomeTab.NOTIFICATIONS_ALL && scrolledToTopOfAll || count == 0) {
                return@combine null
            } else {
                return@combine count
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = null
        )

    /**
     * Ensures that mark unseen calls to the repository don't run at the same time.
     */
    private val markUnseenMutex = Mutex()

    private var owner: CytefenActivity? = null

    /**
     * Stores the owning activity reference in this ViewModel.
     */
    fun setOwner(owner: CytefenActivity?) {
        this.owner = owner
    }

    internal fun setCurrentTab(tab: HomeTab) {
        // Any tab other than the two notification tabs throws IllegalStateException here.
        check(tab == HomeTab.NOTIFICATIONS_ALL || tab == HomeTab.NOTIFICATIONS_REQUESTS)

        currentTabMutableStateFlow.value = tab
        // Every tab switch resets the banner. A reset takes effect only if the first
        // notification's id has changed.
        resetBanner()
    }

    internal fun setScrolledToTopOfAll(scrolledToTop: Boolean) {
        // The flag is always stored; the banner is reset only when at the top of the All tab.
        scrolledToTopOfAllStateFlow.value = scrolledToTop
        if (scrolledToTop && currentTabStateFlow.value == HomeTab.NOTIFICATIONS_ALL) {
            resetBanner()
        }
    }

    /**
     * Works from the latest value of the All list, which is the empty initial list while nothing
     * collects it; the new id is then null. When the id is unchanged, nothing is saved and no
     * repository call is made, so repeated calls are cheap.
     */
    internal fun resetBanner() {
        viewModelScope.launch {
            val notifications = allNotificationsStateFlow.value

            val newNotificationId = notifications.firstOrNull()?.cytefenItemId?.numericId
            if (notificationIdAtLastBannerResetStateFlow.value != newNotificationId) {
                notificationIdAtLastBannerResetStateFlow.value = newNotificationId
                // The id is written to the SavedStateHandle as well as the flow, so a restored
                // ViewModel keeps the same baseline.
                savedStateHandle[NEW_NOTIFICATION_BANNER_DISMISS_NOTIFICATION_ID_KEY] = newNotificationId
                try {
                    markUnseenAsUnread()
                } catch (e: Exception) {
                    metricsProvider.reportNonFatal(
                        e,
                        "failed to clear notification count on new notification banner dismissal"
                    )
                }
            }
        }
    }

    /**
     * Returns at once. The delete runs in viewModelScope and is cancelled if the ViewModel is
     * cleared first.
     */
    fun deleteNotification(notificationId: Long) {
        viewModelScope.launch {
            notificationsRepository.deleteAsync(notificationId)
        }
    }

    /**
     * Launches a new coroutine, so it returns before the repository call finishes. Failures are
     * reported to metrics inside that coroutine and are not rethrown to the caller. The mutex
     * makes overlapping launches run the repository call one at a time.
     */
    suspend fun markUnseenAsUnread() {
        viewModelScope.launch {
            try {
                markUnseenMutex.withLock { notificationsRepository.markUnseenAsUnread() }
            } catch (e: Exception) {
                metricsProvider.reportNonFatal(e, "Error while marking unseen notifications as unread.")
            }
        }
    }

    /**
     * Returns at once. The delete-all runs in viewModelScope and is cancelled if the ViewModel is
     * cleared first.
     */
    fun onClearAll() {
        viewModelScope.launch {
            notificationsRepository.deleteAllAsync()
        }
    }

    /**
     * Runs the grant call on the IO dispatcher. A null result from rawApiCall becomes
     * HttpRetryCountExceeded, which the caller must handle. A non-null response is discarded.
     */
    suspend fun grantLicense(licenseId: Long) {
        withContext(Dispatchers.IO) {
            val licenseResponse = rawApiCall { licenseApiService.grantLicense(licenseId) }
            licenseResponse ?: throw HttpRetryCountExceeded()
        }
    }
}
