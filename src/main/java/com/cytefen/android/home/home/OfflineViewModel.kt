/*
 * Backs the offline section of the home screen: it lists cached offline items under a header,
 * exposes failed form submissions, and picks the text and background of a status banner. The
 * banner is driven by one combine over eight inputs: repository flows, connectivity, and three
 * local state flows. Coroutines started in init feed those local flows: a once-a-minute poll of
 * the newest form timestamp, and two detectRecentActivity watchers for refreshes and submissions.
 * All coroutines run in viewModelScope, so they stop when the ViewModel is cleared, and the clock
 * is injected so every time value comes from getCurrentTimeMillis.
 */
package com.cytefen.android.home.home

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase
import com.cytefen.android.domain.form.GetDraftUpdatedAtTimestampUseCase
import com.cytefen.android.domain.home.AdminsHaveOwnerPermissionsUseCase
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase
import com.cytefen.android.domain.home.IsUserFreeOrCancelledUseCase
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeViewModelBase
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.common.detectRecentActivity
import com.cytefen.android.home.home.OfflineViewModel.OfflineBanner.OfflineHiddenBanner
import com.cytefen.android.home.home.OfflineViewModel.OfflineBanner.OfflinePluralsBanner
import com.cytefen.android.home.home.OfflineViewModel.OfflineBanner.OfflineTextBanner
import com.cytefen.android.home.home.OfflineViewModel.OfflineBanner.OfflineTimestampInPastBanner
import com.cytefen.android.home.offline.FailedSubmissionData
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.repositories.forms.FormSubmissionWithAttachments
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.forms.RecoveryInfo
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.android.util.FlowUtil
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The primary constructor takes the clock as a function, and every elapsed-time or timestamp value
 * in this class reads it. The options use case is always built with isInFavoritesOrRecents set to
 * false.
 */
class OfflineViewModel(
    savedStateHandle: SavedStateHandle,
    isDeviceOnlineUseCase: IsDeviceOnlineUseCase,
    isOfflineEnabledUseCase: IsOfflineEnabledUseCase,
    makeItemAvailableOfflineUseCase: MakeItemAvailableOfflineUseCase,
    adminsHaveOwnerPermissionsUseCase: AdminsHaveOwnerPermissionsUseCase,
    formsRepository: FormsRepository,
    homeRepository: HomeRepository,
    metricsProvider: MetricsProvider,
    workAppMetricReporter: WorkAppMetricReporter,
    networkStatusProvider: NetworkStatusProvider,
    recentsRepository: RecentsRepository,
    environmentSettingsProvider: EnvironmentSettingsProvider,
    getDraftUpdatedAtTimestampUseCase: GetDraftUpdatedAtTimestampUseCase,
    isUserFreeOrCancelledUseCase: IsUserFreeOrCancelledUseCase,
    getCytefenItemHomeOptionsUseCaseFactory: GetCytefenItemHomeOptionsUseCase.Factory,
    private val getCurrentTimeMillis: () -> Long
) : HomeViewModelBase(
    homeRepository,
    metricsProvider,
    workAppMetricReporter,
    recentsRepository,
    formsRepository,
    isDeviceOnlineUseCase,
    isOfflineEnabledUseCase,
    makeItemAvailableOfflineUseCase,
    adminsHaveOwnerPermissionsUseCase,
    environmentSettingsProvider,
    getDraftUpdatedAtTimestampUseCase,
    isUserFreeOrCancelledUseCase,
    getCytefenItemHomeOptionsUseCase = getCytefenItemHomeOptionsUseCaseFactory.create(isInFavoritesOrRecents = false)
) {

    /**
     * Dagger's entry point: it forwards every dependency unchanged and supplies
     * System::currentTimeMillis as the clock.
     */
    @AssistedInject
    constructor(
        @Assisted savedStateHandle: SavedStateHandle,
        isDeviceOnlineUseCase: IsDeviceOnlineUseCase,
        isOfflineEnabledUseCase: IsOfflineEnabledUseCase,
        makeItemAvailableOfflineUseCase: MakeItemAvailableOfflineUseCase,
        adminsHaveOwnerPermissionsUseCase: AdminsHaveOwnerPermissionsUseCase,
        formsRepository: FormsRepository,
        homeRepository: HomeRepository,
        metricsProvider: MetricsProvider,
        workAppMetricReporter: WorkAppMetricReporter,
        networkStatusProvider: NetworkStatusProvider,
        recentsRepository: RecentsRepository,
        environmentSettingsProvider: EnvironmentSettingsProvider,
        getDraftUpdatedAtTimestampUseCase: GetDraftUpdatedAtTimestampUseCase,
        isUserFreeOrCancelledUseCase: IsUserFreeOrCancelledUseCase,
        getCytefenItemHomeOptionsUseCaseFactory: GetCytefenItemHomeOptionsUseCase.Factory
    ) : this(
        savedStateHandle,
        isDeviceOnlineUseCase,
        isOfflineEnabledUseCase,
        makeItemAvailableOfflineUseCase,
        adminsHaveOwnerPermissionsUseCase,
        formsRepository,
        homeRepository,
        metricsProvider,
        workAppMetricReporter,
        networkStatusProvider,
        recentsRepository,
        environmentSettingsProvider,
        getDraftUpdatedAtTimestampUseCase,
        isUserFreeOrCancelledUseCase,
        getCytefenItemHomeOptionsUseCaseFactory,
        System::currentTimeMillis
    )

    /**
     * Use the HomeRepository to get the list of cached offline items.
     */
    override val resultsLiveData: LiveData<List<HomeViewModelItem>>
        get() = homeRepository.getOfflineItemsFlow().map {
            // Because this is a getter, each read calls getOfflineItemsFlow again and wraps the
            // result in a new LiveData instance.
            computeItems(it)
        }.asLiveData()

    /**
     * Results are returned behind a header, which is always first. An empty results list yields a
     * one-element list holding only the header.
     */
    suspend fun computeItems(
        results: List<HomeRepository.HomeItem>
    ): List<HomeViewModelItem> {
        val homeViewModelItems = mutableListOf<HomeViewModelItem>()
        homeViewModelItems += HomeViewModelItem.Header(R.string.offline_header, R.drawable.ic_offline_available)

        homeViewModelItems += results.toHomeViewModelItemObjects()

        return homeViewModelItems
    }

    /**
     * The list and its count both read failedSubmissionsFlow directly. Being lazy, they are first
     * touched during construction by the properties declared below them.
     */
    val failedSubmissionsFlow: Flow<List<FormSubmissionWithAttachments>> by lazy {
        formsRepository.failedSubmissionsFlow
    }
    val failedSubmissionCountFlow: Flow<Int> by lazy {
        formsRepository.failedSubmissionsFlow.map { it.size }
    }

    val failedSubmissionsCountLiveData =
        failedSubmissionCountFlow.asLiveData()

    /**
     * Each submission's recoveryInfo JSON is decoded with Moshi. A submission whose JSON decodes
     * to null is left out, so this list can be shorter than the count above. A new adapter is
     * built on every emission.
     */
    val failedSubmissionsLiveData =
        failedSubmissionsFlow.map { submissions ->
            val adapter = newMoshi().adapter(RecoveryInfo::class.java)
            submissions.mapNotNull { submission ->
                adapter.fromJson(submission.submission.recoveryInfo)?.let { recoveryInfo ->
                    FailedSubmissionData(submission, recoveryInfo)
                }
            }
        }.asLiveData()

    /**
     * These are the banner states the UI can render: hidden, a fixed string, a plural with a
     * count, or a string paired with a past timestamp.
     */
    sealed class OfflineBanner {
        object OfflineHiddenBanner : OfflineBanner()

        data class OfflineTextBanner(
            @StringRes val stringRes: Int
        ) : OfflineBanner()

        data class OfflinePluralsBanner(
            @PluralsRes val pluralsRes: Int,
            val count: Int
        ) : OfflineBanner()

        data class OfflineTimestampInPastBanner(
            @StringRes val stringRes: Int,
            // timestamp is in past tense from now
            val timestamp: Long
        ) : OfflineBanner()
    }

    private val formRefreshedRecentlyStateFlow = MutableStateFlow(false)
    /**
     * This slot is read and replaced through the lambdas passed to detectRecentActivity, so that
     * helper can manage the timeout job.
     */
    private var formRefreshedRecentlyTimeoutJob: Job? = null
    private val formSubmittedRecentlyStateFlow = MutableStateFlow(false)
    private var formSubmittedRecentlyTimeoutJob: Job? = null
    /**
     * Milliseconds since the newest form update, written by the one-minute poll in init. It starts
     * at 0, so before the first poll the banner timestamp equals the current time.
     */
    private val timeSinceLastFormRefreshStateFlow = MutableStateFlow(0L)

    /**
     * Seeding with the current hasConnectivity gives the StateFlow a real value at once. Eagerly
     * starts collection in viewModelScope on first access, which happens during construction.
     */
    val hasConnectivityFlow: StateFlow<Boolean> by lazy {
        networkStatusProvider
            .hasConnectivityFlow
            .stateIn(viewModelScope, SharingStarted.Eagerly, networkStatusProvider.hasConnectivity)
    }

    /**
     * This initializer runs during construction and reads the three MutableStateFlows. Those
     * fields must stay declared above it, or they would still be null here.
     */
    private val offlineBannerTextFlow: Flow<OfflineBanner> =
        FlowUtil.combine(
            failedSubmissionCountFlow,
            formRefreshedRecentlyStateFlow,
            formSubmittedRecentlyStateFlow,
            hasConnectivityFlow,
            timeSinceLastFormRefreshStateFlow,
            formsRepository.pendingOfflineSubmissionCountFlow,
            formsRepository.offlineFormRefreshInProgressStateFlow,
            formsRepository.offlineFormCountFlow
        ) { failedSubmissionsCount, formRefreshedRecently, formSubmittedRecently, hasNetwork, timeSinceLastRefresh, pendingCount, refreshInProgress, offlineFormCount ->

            when {
                failedSubmissionsCount > 0 -> OfflineTextBanner(R.string.offline_banner_error)
                hasNetwork && pendingCount > 0 -> OfflinePluralsBanner(R.plurals.offline_banner_transmitting, pendingCount)
                !hasNetwork && pendingCount > 0 -> OfflineTextBanner(R.string.offline_banner_pending)
                // Elapsed time is turned back into an absolute time. For example, now 10,000,000
                // and elapsed 120,000 give 9,880,000. Between polls this stays close to the newest
                // form timestamp.
                !hasNetwork && offlineFormCount > 0 -> OfflineTimestampInPastBanner(R.string.offline_banner_last_updated, getCurrentTimeMillis() - timeSinceLastRefresh)
                // The transmission-complete message outranks refresh-related messages, but only
                // when nothing is pending.
                hasNetwork && formSubmittedRecently -> OfflineTextBanner(R.string.offline_banner_transmission_complete)
                hasNetwork && refreshInProgress -> OfflineTextBanner(R.string.offline_banner_checking_for_updates)
                hasNetwork && formRefreshedRecently -> OfflineTextBanner(R.string.offline_banner_refresh_complete)
                else -> OfflineHiddenBanner
            }
        }

    internal val offlineBannerTextLiveData = offlineBannerTextFlow.asLiveData()

    /**
     * Background priority matches the banner: error when any failed submission exists, active when
     * online, otherwise the plain background.
     */
    val offlineBannerBackgroundLiveData = failedSubmissionCountFlow.combine(hasConnectivityFlow) { failedSubmissionsCount, hasNetwork ->
        when {
            failedSubmissionsCount > 0 -> R.drawable.offline_banner_background_error
            hasNetwork -> R.drawable.offline_banner_background_active
            else -> R.drawable.offline_banner_background
        }
    }.asLiveData()

    val showEmptyStateLiveData =
        homeRepository.getOfflineItemsFlow()
            .map {
                // The empty state shows for a null list as well as an empty one.
                it.isNullOrEmpty()
            }.asLiveData()

    /**
     * The delete runs on the IO dispatcher and this function returns before it finishes. The work
     * is cancelled if viewModelScope is cleared first.
     */
    internal fun cleanupLocalAttachmentCopies(publishKey: String) {
        viewModelScope.launch(Dispatchers.IO) {
            formsRepository.deleteLocalAttachmentData(publishKey)
        }
    }

    /**
     * Same pattern as above: a fire-and-forget delete by uuid on IO inside viewModelScope.
     */
    internal fun deleteSubmissionData(uuid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            formsRepository.deleteSubmissionData(uuid)
        }
    }

    /**
     * The loop re-reads the newest form timestamp every minute until the scope is cancelled. A
     * null timestamp leaves the previous elapsed value in place.
     */
    init {
        viewModelScope.launch {
            while (isActive) {
                formsRepository.getMostRecentlyUpdatedFormTimestamp()?.let { timestamp ->
                    timeSinceLastFormRefreshStateFlow.value = getCurrentTimeMillis() - timestamp
                }
                delay(TimeUnit.MINUTES.toMillis(1))
            }
        }

        viewModelScope.launch {
            // Each call gets its own source flow, flag and job slot, so refresh and submission
            // timeouts are tracked separately.
            detectRecentActivity(
                viewModelScope,
                getCurrentTimeMillis,
                formsRepository.lastRefreshTimeFlow,
                formRefreshedRecentlyStateFlow,
                { formRefreshedRecentlyTimeoutJob },
                { timeoutJob -> formRefreshedRecentlyTimeoutJob = timeoutJob }
            )
        }

        viewModelScope.launch {
            detectRecentActivity(
                viewModelScope,
                getCurrentTimeMillis,
                formsRepository.lastOfflineSubmissionTimeFlow,
                formSubmittedRecentlyStateFlow,
                { formSubmittedRecentlyTimeoutJob },
                { timeoutJob -> formSubmittedRecentlyTimeoutJob = timeoutJob }
            )
        }
    }

    /**
     * Items from this screen are always attributed to the HOME_ALL_ITEMS container.
     */
    val containerItemId: CytefenItemId = CytefenItemId.HOME_ALL_ITEMS

    /**
     * The caller supplies the SavedStateHandle at creation time, and Dagger fills in every other
     * dependency of the injected constructor.
     */
    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): OfflineViewModel
    }
}
