/*
 * Shows a forced-upgrade screen when a deprecation rule applies. invoke runs on the injected
 * dispatcher: it first syncs settings if they are stale, then fetches the earliest matching rule
 * and passes it to goToForcedUpgradeScreen. There, the profile's server sync timestamp is compared
 * with the rule date. At or past that date, the required-upgrade screen opens on every call.
 * Before it, a recommended-upgrade screen opens at most once per seven-day window, tracked through
 * the local data provider.
 */
package com.cytefen.android.domain.featureflag

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.cytefen.android.apiclientprovider.dto.DeprecationRule
import com.cytefen.android.framework.providers.LocalDataInfoProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.util.getLocaleDate
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class ConditionallyDisplayUpgradeScreenUseCase(
    private val context: Context,
    private val accountInfoRepository: AccountInfoRepository,
    private val localDataInfoProvider: LocalDataInfoProvider,
    private val sessionIntentProvider: SessionIntentProvider,
    private val getEarliestDeprecationRule: GetEarliestDeprecationRuleUseCase,
    private val syncSettingsIfStale: SyncSettingsIfStaleUseCase,
    private val dispatcher: CoroutineDispatcher
) {
    suspend operator fun invoke() = withContext(dispatcher) {
        syncSettingsIfStale()
        // If no rule applies, no screen is shown.
        val deprecationRule = getEarliestDeprecationRule() ?: return@withContext
        goToForcedUpgradeScreen(deprecationRule)
    }

    @VisibleForTesting
    fun goToForcedUpgradeScreen(deprecationRule: DeprecationRule) {
        // Without profile data or a sync timestamp, nothing is shown.
        val profileData = accountInfoRepository.getProfileData() ?: return
        val profileLastModifiedDateMs = profileData.serverSyncTimestampMs ?: return

        // Rule dates are given in seconds
        val ruleDateMs = deprecationRule.date * 1000
        val lastNotificationDisplayed = localDataInfoProvider.nextTimeToShowUpgradeDialog

        // For example, a rule date of 1,000 s becomes 1,000,000 ms, and any sync timestamp of
        // 1,000,000 ms or later makes the upgrade required.
        if (profileLastModifiedDateMs >= ruleDateMs) {
            val intent = sessionIntentProvider.getForcedUpgradeActivityForRequiredUpgrade(context)
            context.startActivity(intent)
        } else if (profileLastModifiedDateMs > lastNotificationDisplayed) {
            val dateString = getLocaleDate(ruleDateMs)
            val intent = sessionIntentProvider.getForcedUpgradeActivityForRecommendedUpgrade(context, dateString)
            context.startActivity(intent)
            // Sets the next allowed reminder to seven days after the sync timestamp, so calls
            // before then show nothing.
            localDataInfoProvider.setNextTimeToShowUpgradeDialog(
                profileLastModifiedDateMs + TimeUnit.DAYS.toMillis(7))
        }
    }
}
