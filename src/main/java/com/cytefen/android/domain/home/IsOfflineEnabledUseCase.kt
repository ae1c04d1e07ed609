package com.cytefen.android.domain.home

import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository

/**
 * Based on the application configuration and cytefenItemType, report if the account
 * has offline enabled for that cytefenItemType
 */
class IsOfflineEnabledUseCase(val accountInfoRepository: AccountInfoRepository) {

    /**
     * Only dashboards and forms have an offline setting; every other type is reported as not
     * offline-enabled.
     */
    operator fun invoke(type: CytefenItemType) = when (type) {
        CytefenItemType.DASHBOARD -> accountInfoRepository.getOfflineDashboardsEnabled()
        CytefenItemType.FORM -> accountInfoRepository.getOfflineFormsEnabled()
        else -> false
    }
}
