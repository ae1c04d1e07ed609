package com.cytefen.android.cancelaccount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Cancels the signed-in user's account: Initial until the user confirms, Loading while the server
 * is asked, then Success, or Error until the user dismisses it.
 */
class CancelAccountViewModel(
    private val accountInfoRepository: AccountInfoRepository,
    private val metricsProvider: MetricsProvider
) : ViewModel() {

    enum class CancelAccountState {
        Initial,
        Loading,
        Success,
        Error
    }

    private val state = MutableStateFlow(CancelAccountState.Initial)
    val cancelAccountState: StateFlow<CancelAccountState> get() = state

    fun onCancelAccount() {
        if (state.value == CancelAccountState.Loading) {
            return
        }
        state.value = CancelAccountState.Loading
        viewModelScope.launch {
            state.value = try {
                accountInfoRepository.cancelAccount()
                CancelAccountState.Success
            } catch (e: Exception) {
                metricsProvider.reportNonFatal(e, "Account cancellation failed")
                CancelAccountState.Error
            }
        }
    }

    fun onDismissError() {
        if (state.value == CancelAccountState.Error) {
            state.value = CancelAccountState.Initial
        }
    }

    /**
     * Leaving is refused while the request runs; after a cancellation the only way out is to sign
     * out, since the account is gone.
     */
    fun onAbortCancellation(navigateUp: () -> Unit, stay: () -> Unit, logout: () -> Unit) {
        when (state.value) {
            CancelAccountState.Loading -> stay()
            CancelAccountState.Success -> logout()
            else -> navigateUp()
        }
    }

    class Factory(
        private val accountInfoRepository: AccountInfoRepository,
        private val metricsProvider: MetricsProvider
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CancelAccountViewModel(accountInfoRepository, metricsProvider) as T
    }
}
