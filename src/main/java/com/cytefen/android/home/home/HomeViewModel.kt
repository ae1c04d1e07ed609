/*
 * Turns form-repository state and network connectivity into one LiveData holding the drawable id
 * for the offline tab's icon. Seven flows feed it: five come from the repository or network
 * provider, and two are "recently refreshed" and "recently submitted" flags. Those two flags are
 * MutableStateFlows that the two detectRecentActivity coroutines started in init keep up to date.
 * Each emission of any input re-runs a prioritized `when`, and only changes in the resulting id
 * reach observers.
 */
package com.cytefen.android.home.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.home.R
import com.cytefen.android.home.common.detectRecentActivity
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.util.FlowUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel @JvmOverloads constructor(
    savedStateHandle: SavedStateHandle,
    formsRepository: FormsRepository,
    networkStatusProvider: NetworkStatusProvider,
    private val getCurrentTimeMillis: () -> Long = System::currentTimeMillis
) : ViewModel() {

    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): HomeViewModel
    }

    // When set, used instead of the lifecycle viewModelScope.
    internal var overrideViewModelScope: CoroutineScope? = null
    /**
     * This getter is re-read on every access. The lazy flows below and the init launches are
     * reached during construction, so an override assigned afterwards does not reach them.
     */
    private val viewModelScope: CoroutineScope
        get() = overrideViewModelScope ?: lifecycleViewModelScope

    private val formRefreshedRecentlyStateFlow = MutableStateFlow(false)
    /**
     * This job is held here and handed to detectRecentActivity through the getTimeoutJob and
     * setTimeoutJob lambdas in init, so that call can read and replace it across emissions.
     */
    private var formRefreshedRecentlyTimeoutJob: Job? = null

    private val formSubmittedRecentlyStateFlow = MutableStateFlow(false)
    private var formSubmittedRecentlyTimeoutJob: Job? = null

    /**
     * This delegate must be declared above offlineTabIconLiveData, whose initializer reads it
     * while the object is constructed.
     */
    private val failedSubmissionCountFlow: Flow<Int> by lazy {
        formsRepository.failedSubmissionsFlow.map { submissions -> submissions.size }
    }

    private val hasConnectivityFlow: StateFlow<Boolean> by lazy {
        // Eager sharing seeded with the provider's current value gives combine a connectivity
        // value at once, without waiting for the first flow emission.
        networkStatusProvider.hasConnectivityFlow.stateIn(viewModelScope, SharingStarted.Eagerly, networkStatusProvider.hasConnectivity)
    }

    val offlineTabIconLiveData: LiveData<Int> =
        FlowUtil.combine(
            failedSubmissionCountFlow,
            formRefreshedRecentlyStateFlow,
            formSubmittedRecentlyStateFlow,
            hasConnectivityFlow,
            formsRepository.offlineFormCountFlow,
            formsRepository.pendingOfflineSubmissionCountFlow,
            formsRepository.offlineFormRefreshInProgressStateFlow
        ) { failedSubmissionCount,
            formRecentlyRefreshed,
            formRecentlySubmitted,
            hasConnectivity,
            formsCount,
            pendingSubmissionCount,
            refreshOfflineFormsInProgress ->
            when {
                // Branches are checked top-down, and any failed submission wins. For example, with
                // no failures, no connectivity and 2 pending submissions, the result is the
                // pending icon. With connectivity and a refresh in progress, it is the active
                // icon. When no branch matches, the result is 0.
                failedSubmissionCount > 0 -> R.drawable.ic_progress_error
                hasConnectivity && (pendingSubmissionCount > 0 || refreshOfflineFormsInProgress) -> R.drawable.ic_progress_active
                !hasConnectivity && pendingSubmissionCount > 0 -> R.drawable.ic_progress_pending
                !hasConnectivity && formsCount > 0 -> R.drawable.ic_progress_pending
                formRecentlySubmitted || formRecentlyRefreshed ->  R.drawable.ic_progress_complete
                else -> 0
            }
        }.distinctUntilChanged().asLiveData()

    init {
        // Each watcher runs in its own coroutine and pairs one repository time flow with its own
        // flag and timeout job.
        viewModelScope.launch {
            detectRecentActivity(
                coroutineScope = viewModelScope,
                getCurrentTimeMillis = getCurrentTimeMillis,
                lastActivityTimeFlow = formsRepository.lastRefreshTimeFlow,
                activityOccurredRecentlyStateFlow = formRefreshedRecentlyStateFlow,
                getTimeoutJob = { formRefreshedRecentlyTimeoutJob },
                setTimeoutJob = { formRefreshedRecentlyTimeoutJob = it },
            )
        }
        viewModelScope.launch {
            detectRecentActivity(
                coroutineScope = viewModelScope,
                getCurrentTimeMillis = getCurrentTimeMillis,
                lastActivityTimeFlow = formsRepository.lastOfflineSubmissionTimeFlow,
                activityOccurredRecentlyStateFlow = formSubmittedRecentlyStateFlow,
                getTimeoutJob = { formSubmittedRecentlyTimeoutJob },
                setTimeoutJob = { formSubmittedRecentlyTimeoutJob = it },
            )
        }
    }
}
