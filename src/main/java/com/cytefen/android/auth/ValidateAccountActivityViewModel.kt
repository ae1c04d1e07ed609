/*
 * Publishes the forced-upgrade display state as a StateFlow, starting with the default that shows
 * nothing. onDisplayForceUpgradeScreen looks up the account synchronously, then emits a roadblock
 * state carrying it.
 */
package com.cytefen.android.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ValidateAccountActivityViewModel(
    private val accountInfoRepository: AccountInfoRepository
) : ViewModel() {

    private val _displayForcedUpgradeStateFlow = MutableStateFlow(ForcedUpgradeDisplayState())
    val displayForcedUpgradeStateFlow: StateFlow<ForcedUpgradeDisplayState> = _displayForcedUpgradeStateFlow.asStateFlow()

    fun onDisplayForceUpgradeScreen(requestedAccountName: String) {
        // The lookup runs before launching, so an unknown account name throws to the caller
        // instead of failing inside the coroutine.
        val accountInfo = accountInfoRepository.getAccountInfo(requestedAccountName) ?: throw IllegalArgumentException("AccountInfo not found for account.")

        viewModelScope.launch {
            // A StateFlow drops a value equal to its current one, so repeating the call for the
            // same account does not notify collectors again.
            _displayForcedUpgradeStateFlow.emit(
                ForcedUpgradeDisplayState(
                    showRoadblock = true,
                    accountInfo = accountInfo
                )
            )
        }
    }
}
