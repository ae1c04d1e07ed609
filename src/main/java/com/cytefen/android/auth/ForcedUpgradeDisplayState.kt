/*
 * Describes the forced-upgrade screen: whether to block, and for which account.
 */
package com.cytefen.android.auth

import com.cytefen.android.model.AccountInfo

data class ForcedUpgradeDisplayState(
    val showRoadblock: Boolean = false,
    val accountInfo: AccountInfo? = null
)
