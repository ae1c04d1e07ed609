/*
 * Holds the state behind the access-request details screen in two StateFlows: one for loading and
 * approve/decline progress, and one for click events that the UI resets once handled. Display
 * values are read from the base class's data, built by doCreateViewModelData, with empty or
 * default fallbacks while it is null. notifyDataChange settles the first state.
 * approveOrDeclineAccessRequest runs the repository call in the supplied scope and reports
 * ActionInProgress, then Success or Error; onDismissError brings an error back to Ready.
 */
package com.cytefen.android.activity.notifications.details.accessrequest

import android.content.Context
import com.cytefen.android.activity.notifications.details.DetailsViewModel
import com.cytefen.android.activity.sharing.AccessLevelPresentation
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.model.Notification
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.repositories.accessrequest.AccessRequestRepository
import com.cytefen.smsheet.AccessLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AccessRequestDetailsViewModel(
    private val notificationSummary: NotificationSummary,
    private val accessRequestRepository: AccessRequestRepository,
    private val metricsProvider: MetricsProvider,
    private val coroutineScope: CoroutineScope
) : DetailsViewModel<AccessRequestDetailsViewModelData>() {

    /**
     * Stays Loading until notifyDataChange is called.
     */
    private val _accessRequestStateFlow = MutableStateFlow<UiState>(UiState.Loading)
    val accessRequestStateFlow: StateFlow<UiState> = _accessRequestStateFlow.asStateFlow()

    /**
     * A StateFlow skips a value equal to the current one, so a second identical click only emits
     * after onClickEventHandled resets this to None.
     */
    private val _itemClickFlow = MutableStateFlow<ClickEventStates>(ClickEventStates.None)
    val itemClickFlow: StateFlow<ClickEventStates> = _itemClickFlow.asStateFlow()

    val subject: String
        get() = notificationSummary.subject

    val message: String?
        get() = notificationSummary.message

    /**
     * These getters read data on each access, so they reflect data once it arrives and give empty
     * strings, null or defaults before then.
     */
    internal val timestamp: String
        get() = data?.timestamp.orEmpty()

    internal val assetName: String
        get() = data?.getAssetName().orEmpty()

    internal val assetIcon: Int?
        get() = data?.getAssetIcon()

    internal val person: Person?
        get() = data?.person

    internal val assetType: CytefenItemType?
        get() = data?.getAssetType()

    /**
     * Falls back to a Viewer presentation when there is no data.
     */
    internal val requestedAccess: AccessLevelPresentation
        get() = data?.getRequestedAccess() ?: AccessLevelPresentation(AccessLevel.Viewer)

    internal val accessLevel: List<AccessLevelPresentation>
        get() = data?.getAccessLevel() ?: emptyList()

    internal val apiObjectType: String
        get() = data?.getApiObjectType().orEmpty()

    internal val assetId: String?
        get() = data?.getAssetId()

    val requestingUserId: String
        get() = data?.getRequestingUserId().orEmpty()

    /**
     * Called by the base class to build the data object from a notification.
     */
    override fun doCreateViewModelData(
        context: Context,
        notification: Notification
    ): AccessRequestDetailsViewModelData = AccessRequestDetailsViewModelData(context, notification)

    fun approveOrDeclineAccessRequest(
        isApproved: Boolean,
        selectedOption: AccessLevel
    ) {
        // Runs on the IO dispatcher; each state change is a plain value write on the
        // MutableStateFlow.
        coroutineScope.launch(Dispatchers.IO) {
            _accessRequestStateFlow.value = UiState.ActionInProgress
            try {
                // A null or blank asset id ends in Error with no code, and no request is sent.
                if (assetId.isNullOrBlank()) {
                    _accessRequestStateFlow.value = UiState.Error(isApproved, null)
                    metricsProvider.reportNonFatal(IllegalStateException(), "Asset name is null")
                    return@launch
                }
                // For example, approving with Editor sends access "EDITOR" and action "APPROVE";
                // declining sends "DECLINE".
                accessRequestRepository.approveOrDeclineAccessRequest(
                    assetType = apiObjectType,
                    assetId = assetId!!,
                    requestingUserId = requestingUserId,
                    access = selectedOption.toStringName(),
                    action = if (isApproved) "APPROVE" else "DECLINE"
                )
                _accessRequestStateFlow.value = UiState.Success(isApproved)
            } catch (e: CallException) {
                _accessRequestStateFlow.value = UiState.Error(isApproved, e.errorCode)
            } catch (e: Exception) {
                _accessRequestStateFlow.value = UiState.Error(isApproved, null)
                metricsProvider.reportNonFatal(
                    e,
                    "Failed to approve or decline access request"
                )
            }
        }
    }

    /**
     * Reached through the view's notifyDataChange; null data means the notification could not be
     * shown.
     */
    fun notifyDataChange() {
        if (data != null) {
            _accessRequestStateFlow.value = UiState.Ready
        } else {
            _accessRequestStateFlow.value = UiState.NoDataError
        }
    }

    fun onEmailClick() {
        _itemClickFlow.value = ClickEventStates.EmailClick
    }

    fun onAssetClick() {
        _itemClickFlow.value = ClickEventStates.AssetClick
    }

    fun onClickEventHandled() {
        _itemClickFlow.value = ClickEventStates.None
    }

    /**
     * Replaces whatever the current state is with Ready, without checking data.
     */
    fun onDismissError() {
        _accessRequestStateFlow.update { UiState.Ready }
    }

    /**
     * Maps each level to the string the repository call sends; any level not listed throws.
     */
    fun AccessLevel.toStringName(): String =
        when (this) {
            AccessLevel.Viewer -> "VIEWER"
            AccessLevel.Commenter -> "COMMENTER"
            AccessLevel.Editor -> "EDITOR"
            AccessLevel.EditorCanShare -> "EDITOR_SHARE"
            AccessLevel.Admin -> "ADMIN"
            AccessLevel.Owner -> "OWNER"
            else -> throw IllegalArgumentException("invalid access level")
        }

    /**
     * One-shot UI events; None means no event is pending.
     */
    sealed class ClickEventStates {
        data object None : ClickEventStates()

        data object EmailClick : ClickEventStates()

        data object AssetClick : ClickEventStates()
    }

    sealed class UiState {
        data object Loading : UiState()

        data object Ready : UiState()

        /**
         * isApproved tells the UI which action failed; errorCode is set only for CallException
         * failures.
         */
        data class Error(val isApproved: Boolean, val errorCode: Int?) : UiState()

        data object ActionInProgress : UiState()

        data class Success(val isApproved: Boolean) : UiState()

        data object NoDataError : UiState()
    }
}
