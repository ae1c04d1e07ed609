package com.cytefen.android.requestaccess

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.repositories.accessrequest.AccessRequestRepository
import java.net.UnknownHostException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * This class communicates with the Repository to send the user's access request for an item.
 * @constructor
 * @param accessRequestRepository The repository used to send the access request to the server.
 */
class RequestAccessViewModel(
    private val accessRequestRepository: AccessRequestRepository
) : ViewModel() {

    /**
     * This interface will list all the UI states.
     */
    sealed interface UiState {
        /**
         * Initial State
         */
        data object Initial : UiState

        /**
         * Loading
         */
        data object Loading : UiState

        /**
         * A success state.
         * @property message A success message to display.
         */
        data class Success(val message: String?) : UiState

        /**
         * An error state with a message to show.
         * @property message An error message to display.
         */
        data class Error(val message: String?) : UiState
    }

    /**
     * Starts at Initial; requestAccess moves it to Loading and then to exactly one Success or
     * Error.
     */
    private val _uiStateFlow = MutableStateFlow<UiState>(UiState.Initial)
    val uiStateFlow = _uiStateFlow.asStateFlow()

    var itemId: String? = null
    var assetType: String? = null
        private set // Make setter private to control access

    // Method to update the assetType
    fun updateAssetType(type: String?) {
        // Stored lowercased so the comparisons below see one spelling, e.g. "Sheet" becomes
        // "sheet".
        assetType = type?.lowercase()
    }

    /**
     * "sight" maps to "dashboards"; any other type just gets an "s", e.g. "sheet" gives "sheets".
     * Throws when assetType is null.
     */
    val assetTypePlural: String
        get() {
            if (assetType == "sight") {
                return "dashboards"
            } else {
                return assetType?.plus("s") ?: throw IllegalArgumentException("assetType cannot be null")
            }
        }

    /**
     * Returns the first run of digits, e.g. "ab12cd34" gives "12"; null or digit-free input gives
     * "".
     */
    fun extractNumericId(itemId: String?): String {
        val numericRegex = Regex("\\d+")
        return itemId?.let {
            numericRegex.find(it)?.value // Safe call, using null check
        } ?: "" // Default to an empty string if null
    }

    val accessLevel: String
        get() {
            return if(assetType == CytefenItemType.DASHBOARD.dbType) "VIEWER" else "EDITOR_CAN_SHARE"
        }


    // Construct the URL based on asset type plural and extracted numeric ID
    fun constructUrl(): String {
        val numericId = extractNumericId(itemId)
        // For example, assetType "sheet" and itemId "s42" give "mobile/sheets/42"; with no digits
        // in the id the URL ends in "/".
        return "mobile/$assetTypePlural/$numericId"
    }

    fun requestAccess(context: Context, note: String) {
        viewModelScope.launch {
            _uiStateFlow.value = UiState.Loading
            try {
                // constructUrl runs inside the try, so a null assetType ends in the generic Error
                // state rather than a crash.
                accessRequestRepository.requestAccessToItem(accessLevel, constructUrl(), note)
                _uiStateFlow.value = UiState.Success(context.getString(R.string.access_request_success_message))
            } catch (ex: CallException) {
                //server errors
                _uiStateFlow.value = UiState.Error(context.getString(R.string.error_generic_server_message))
            } catch (ex: UnknownHostException) {
                //network errors (phone is offline)
                _uiStateFlow.value = UiState.Error(context.getString(R.string.error_device_offline))
            } catch (ex: Exception) {
                // The catches run most specific first; anything not caught above gets the generic
                // message.
                _uiStateFlow.value = UiState.Error(context.getString(R.string.error_generic_server_message))
            }
        }
    }

    interface Factory {
        fun create(): RequestAccessViewModel
    }
}
