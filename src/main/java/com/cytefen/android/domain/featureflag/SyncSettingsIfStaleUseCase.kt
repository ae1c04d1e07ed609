package com.cytefen.android.domain.featureflag

import com.cytefen.android.logger.Logger
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository

/**
 * Ensures that account settings are up to date by refreshing the profile data when they are stale.
 *
 * @property accountInfoRepository The repository containing account settings.
 */
class SyncSettingsIfStaleUseCase(
    val accountInfoRepository: AccountInfoRepository
) {

    /**
     * Refreshes only when the settings are stale and always returns the same repository instance.
     */
    suspend operator fun invoke(): AccountInfoRepository {
        if (accountInfoRepository.isStale()) {
            try {
                accountInfoRepository.refreshProfileData()
            } catch (e: Exception) {
                Logger.i("[MBUG-00155] CRASH: ${this::class.simpleName} - refreshing profile data.")
                // Rethrown after logging, so callers still see the refresh failure.
                throw e
            }
        }
        return accountInfoRepository
    }
}
