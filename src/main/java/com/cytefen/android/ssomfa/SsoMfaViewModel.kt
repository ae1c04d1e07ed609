package com.cytefen.android.ssomfa

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.framework.network.StringErrorCodeCallException
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.ssomfa.MfaData
import com.cytefen.android.repositories.ssomfa.MfaOtpDetails
import com.cytefen.android.repositories.ssomfa.SsoMfaRepository
import java.time.Instant
import kotlin.math.ceil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the SSO MFA one-time password flow.
 *
 * @property ssoMfaRepository Repository for interacting with the MFA related API calls.
 * @property metricsProvider Provides methods to log metrics.
 */
class SsoMfaViewModel(
    private val ssoMfaRepository: SsoMfaRepository,
    private val metricsProvider: MetricsProvider,
    accountInfoRepository: AccountInfoRepository
) : ViewModel() {

    // Holds the composite UI state for the SSO MFA flow
    private val _mfaOtpUiStateFlow: MutableStateFlow<MfaOtpUiState> =
        MutableStateFlow(MfaOtpUiState())
    /**
     * Falls back to an empty string when the repository has no current email, so this value is
     * never null.
     */
    val currentAccountEmail = accountInfoRepository.getCurrentEmail() ?: ""
    val mfaOtpUiStateFlow = _mfaOtpUiStateFlow.asStateFlow()

    /**
     * States of the SSO MFA screen, covering sending, verifying and lockout results.
     */
    interface UiState {
        data object Initial : UiState
        data object CodeSent : UiState
        data object CodeAlreadySentError : UiState
        data object CorrectCode : UiState
        data object IncorrectCode : UiState
        data object InvalidCode : UiState
        data object VerifyingCode : UiState
        data object ValidationError : UiState
        data class Error(val exception: Exception?) : UiState
        data class UserLocked(val remainingLockoutTime: Int) : UiState
    }

    /**
     * Composite UI state of the SSO MFA screen.
     * [otpData] holds the latest OTP details, [timer] the remaining resend time in seconds
     * and [uiState] the current screen state.
     */
    data class MfaOtpUiState(
        val otpData: MfaOtpDetails = MfaOtpDetails(0, emptyList(), 0, emptyList(), 0, emptyList(), "", 0L, 0L, 0, 0),
        val timer: Long = 0,
        val uiState: UiState = UiState.Initial
    )

    /**
     * Fetches the OTP status as soon as the ViewModel is created, so the first screen state
     * reflects the backend rather than the defaults.
     */
    init {
        getOtpStatus()
    }

    /**
     * Fetches the OTP status from the backend and updates [mfaOtpUiStateFlow] with the result.
     * Also checks if user is locked based on the OTP details fetched.
     */
    fun getOtpStatus() {
        viewModelScope.launch {
            try {
                // Resets to Initial before the request so the fallback branch below keeps Initial
                // unless the response shows a lockout.
                _mfaOtpUiStateFlow.update { currentState ->
                    currentState.copy(
                        uiState = UiState.Initial
                    )
                }
                val response = ssoMfaRepository.getOtpStatus()
                _mfaOtpUiStateFlow.update { currentState ->
                    currentState.copy(
                        otpData = response.otpDetails,
                        timer = getRemainingTimeForResendCode(response.otpDetails),
                        uiState =
                        when {
                            // A lockout overrides any other state. Otherwise the state stays
                            // Initial, as set just above.
                            isUserLocked(response) -> UiState.UserLocked(getRemainingLockoutInterval(response.otpDetails))
                            else -> currentState.uiState
                        }
                    )
                }
            } catch (e: Exception) {
                _mfaOtpUiStateFlow.update {
                    it.copy(uiState = UiState.Error(e))
                }
                metricsProvider.reportNonFatal(e, "Failed to get OTP status")
            }
        }
    }

    /**
     * Sends an OTP to the user through an API call.
     */
    fun sendOtp(onComplete: () -> Unit) {
        viewModelScope.launch {
            // Clears the countdown while the send request is in flight. It is replaced with the
            // full resend interval once the response arrives.
            _mfaOtpUiStateFlow.update { it.copy(timer = 0) }
            try {
                val response = ssoMfaRepository.sendOtp()
                _mfaOtpUiStateFlow.update { currentState ->
                    currentState.copy(
                        otpData = response.otpDetails,
                        timer = response.otpDetails.resendInterval,
                        uiState = when {
                            // Order matters: the lock check runs first, so a locked response wins
                            // even when it also reports success.
                            isUserLocked(response) -> UiState.UserLocked(getRemainingLockoutInterval(response.otpDetails))
                            response.isSuccess -> UiState.CodeSent
                            response.errorCode == "AUTH-MFA-001" -> UiState.CodeAlreadySentError
                            else -> currentState.uiState
                        }
                    )
                }
                // Reported whenever the call returns, including for a non-success response. It is
                // skipped only when the call throws.
                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.OTP_CODE_RESENT))
                onComplete()
            } catch (e: Exception) {
                // onComplete runs exactly once on both paths. Here it runs before the error state
                // is published.
                onComplete()
                _mfaOtpUiStateFlow.update {
                    it.copy(uiState = UiState.Error(e))
                }
                metricsProvider.reportNonFatal(e, "Failed to send OTP")
            }
        }
    }

    /**
     * Verifies the OTP for the user.
     *
     * @param otp The OTP to verify
     */
    fun verifyOtp(otp: String) {
        viewModelScope.launch {
            _mfaOtpUiStateFlow.update { it.copy(uiState = UiState.VerifyingCode) }
            try {
                val response = ssoMfaRepository.verifyOtp(otp)
                if (response.isSuccess) {
                    // Verify Code success
                    metricsProvider.reportEvent(
                        MetricsEvents.makeUIAction(
                            Action.OTP_VERIFICATION_SUCCESS,
                            mutableMapOf<Label, Any>(Label.TYPE to "external_collab")
                        )
                    )
                    _mfaOtpUiStateFlow.update { currentState ->
                        currentState.copy(
                            otpData = response.otpDetails,
                            uiState = UiState.CorrectCode
                        )
                    }
                } else {
                    // Update state based on errorCode and remaining attempts from response
                    val uiState = when {
                        // A negative attemptsRemaining always means lockout. Zero or more is
                        // classified by error code, so zero with AUTH-MFA-004 still shows
                        // IncorrectCode.
                        response.otpDetails.attemptsRemaining >= 0 -> {
                            when (response.errorCode) {
                                "AUTH-MFA-004" -> {
                                    metricsProvider.reportEvent(
                                        MetricsEvents.makeUIAction(
                                            Action.OTP_VERIFICATION_FAILED,
                                            mutableMapOf<Label, Any>(Label.TYPE to "external_collab", Label.ERROR to "failed_attempts")
                                        )
                                    )
                                    UiState.IncorrectCode
                                }
                                "AUTH-MFA-005" -> {
                                    metricsProvider.reportEvent(
                                        MetricsEvents.makeUIAction(
                                            Action.OTP_VERIFICATION_FAILED,
                                            mutableMapOf<Label, Any>(Label.TYPE to "external_collab", Label.ERROR to "already_used")
                                        )
                                    )
                                    UiState.InvalidCode
                                }
                                "AUTH-MFA-002" -> UiState.UserLocked(
                                    getRemainingLockoutInterval(response.otpDetails)
                                )
                                else -> UiState.Error(null)
                            }
                        }
                        else -> UiState.UserLocked(getRemainingLockoutInterval(response.otpDetails))
                    }
                    _mfaOtpUiStateFlow.update { currentState ->
                        currentState.copy(
                            otpData = response.otpDetails,
                            uiState = uiState
                        )
                    }
                }
            } catch (e: StringErrorCodeCallException) {
                // Must be caught before the generic Exception handler. Only AUTH-001 maps to
                // ValidationError, and other codes become Error without a non-fatal report.
                when (e.cytefenStringErrorCode) {
                    "AUTH-001" -> {
                        metricsProvider.reportEvent(
                            MetricsEvents.makeUIAction(
                                Action.OTP_VERIFICATION_FAILED,
                                mutableMapOf<Label, Any>(Label.TYPE to "external_collab", Label.ERROR to "incorrect")
                            )
                        )
                        _mfaOtpUiStateFlow.update {
                            it.copy(uiState = UiState.ValidationError)
                        }
                    }
                    else -> {
                        _mfaOtpUiStateFlow.update {
                            it.copy(uiState = UiState.Error(e))
                        }
                    }
                }
            } catch (e: Exception) {
                _mfaOtpUiStateFlow.update {
                    it.copy(uiState = UiState.Error(e))
                }
                metricsProvider.reportNonFatal(e, "Failed to verify OTP")
            }
        }
    }

    /**
     * Calculates and returns the remaining time for the user to resend the code.
     *
     * @param mfaOtpData The data class containing the OTP timestamps and resend interval
     * @return The remaining time in seconds
     */
    fun getRemainingTimeForResendCode(mfaOtpData: MfaOtpDetails): Long {
        // The latest send timestamp starts the resend window. With no timestamps the user can
        // resend immediately.
        val lastResetTimestamp = mfaOtpData.otpSentTimestamps.maxOrNull()
        return if (lastResetTimestamp != null) {
            val currentTimestampInSeconds = Instant.now().epochSecond
            val timePassed = currentTimestampInSeconds - lastResetTimestamp
            // Example: interval 60 and sent 20 s ago gives 40 s. A negative elapsed time, when the
            // local clock is behind, or a full window gives 0.
            if (timePassed < mfaOtpData.resendInterval && timePassed >= 0) mfaOtpData.resendInterval - timePassed
            else 0L
        } else {
            0L
        }
    }

    /**
     * Resets the UiState of the StateFlow to [UiState.Initial].
     */
    internal fun resetState() {
        // Only the screen state is reset. otpData and timer are kept.
        _mfaOtpUiStateFlow.update { it.copy(uiState = UiState.Initial) }
    }

    /**
     * Returns the remaining lockout interval for the user based on the lockout timestamp and interval.
     * Lockout interval is the time interval for which the user remains locked.
     *
     * @param mfaOtpData The data class containing the OTP timestamps and lockout interval
     * @return The remaining lockout interval in minutes
     */
    internal fun getRemainingLockoutInterval(mfaOtpData: MfaOtpDetails): Int {
        // The earliest failed attempt is treated as the start of the lockout.
        val lockedAtInSeconds = mfaOtpData.failedAttemptsTimestamps.minOrNull()
        return if (lockedAtInSeconds != null) {
            val timeSinceUserLockInSeconds = Instant.now().epochSecond - lockedAtInSeconds
            // The result is rounded up to whole minutes. Example: interval 900 s and 300 s since
            // lock gives 600 s, which is 10 min, and 61 s remaining gives 2 min. If the elapsed
            // time is zero, negative or at least the interval, the full interval is returned
            // instead of zero.
            ceil(
                (
                    if (timeSinceUserLockInSeconds > 0 && timeSinceUserLockInSeconds < mfaOtpData.lockoutInterval) {
                        mfaOtpData.lockoutInterval - timeSinceUserLockInSeconds
                    } else {
                        mfaOtpData.lockoutInterval
                    }
                ).toDouble() / 60
            ).toInt()
        } else {
            ceil((mfaOtpData.lockoutInterval).toDouble() / 60).toInt()
        }
    }

    fun isUserLocked(otpResponse: MfaData): Boolean {
        // Locked when no attempts remain, zero included, or when the backend returns AUTH-MFA-002
        // regardless of attempts.
        return when(otpResponse.otpDetails.attemptsRemaining <= 0 || otpResponse.errorCode == "AUTH-MFA-002") {
            true -> true
            false -> false
        }
    }

    interface Factory {
        fun create(): SsoMfaViewModel
    }
}
