/*
 * Decides whether a deprecation rule blocks the app or only recommends an upgrade by comparing the
 * rule date with the server's clock time from account info, and reports the matching metrics
 * events. Rule dates are converted from seconds to milliseconds before each comparison.
 */
@file:JvmName("ForcedUpgradeDisplayUtil")

package com.cytefen.android.auth

import com.cytefen.android.apiclientprovider.dto.DeprecationRule
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.AccountInfo
import com.cytefen.android.util.getLocaleDate

fun shouldShowRoadblock(deprecationRule: DeprecationRule, serverSyncTimestamp: Long): Boolean {
    // Blocks once the rule time has arrived, e.g. a date of 100 gives 100000 ms, so a server time
    // of 100000 blocks.
    return deprecationRule.deprecationRuleTimestampInMs() <= serverSyncTimestamp
}

fun shouldShowUpdateRecommended(
    deprecationRule: DeprecationRule,
    serverSyncTimestamp: Long, nextDisplayDateTimestamp: Long
): Boolean {
    // A next-display time still ahead hides the prompt; otherwise it shows only while the rule
    // time is ahead, so recommendation and roadblock never both hold for the same times.
    return if (nextDisplayDateTimestamp > serverSyncTimestamp) {
        false
    } else {
        deprecationRule.deprecationRuleTimestampInMs() > serverSyncTimestamp
    }
}

// Rule date is in seconds
fun DeprecationRule.deprecationRuleTimestampInMs(): Long {
    return date * 1000
}

fun getFormattedDate(timeInMillis: Long): String {
    return getLocaleDate(timeInMillis)
}

fun getServerSyncTimestamp(accountInfo: AccountInfo?): Long? {
    // Null when the account, its profile or the timestamp is absent.
    return accountInfo?.profile?.serverSyncTimestampMs
}

fun logDisplayUpgradeRecommendedShown() {
    MetricsEvents.makeUIAction(Action.FORCED_UPGRADE_DISPLAY_RECOMMENDED).report()
}

fun logDismissButtonTapped() {
    MetricsEvents.makeUIAction(Action.FORCED_UPGRADE_RECOMMENDED_DISMISSED).report()
}

fun logDisplayRoadblockShown() {
    MetricsEvents.makeUIAction(Action.FORCED_UPGRADE_DISPLAY_ROADBLOCK).report()
}

/**
 * Chooses the event by which screen the tap came from.
 */
fun logUpgradeButtonTapped(showRoadblock: Boolean) {
    if (showRoadblock) {
        MetricsEvents.makeUIAction(Action.FORCED_UPGRADE_ROADBLOCK_UPGRADE_TAPPED).report()
    } else {
        MetricsEvents.makeUIAction(Action.FORCED_UPGRADE_RECOMMENDED_UPGRADE_TAPPED).report()
    }
}
