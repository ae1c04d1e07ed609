package com.cytefen.android.domain.home

import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository

/**
 * Based on the application configuration and cytefenItemType, report if admins have owner permissions for that cytefenItemType
 */
class AdminsHaveOwnerPermissionsUseCase(val accountInfoRepository: AccountInfoRepository) {

    /**
     * Only sheets and dashboards consult the account setting; every other type reports false
     * without reading the repository.
     */
    operator fun invoke(type: CytefenItemType) = when (type) {
        CytefenItemType.SHEET,
        CytefenItemType.DASHBOARD -> accountInfoRepository.getAdminsHaveOwnerPermissions()
        else -> false
    }

}
