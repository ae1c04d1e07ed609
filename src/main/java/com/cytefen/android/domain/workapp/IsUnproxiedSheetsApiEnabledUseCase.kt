/*
 * Allows the unproxied sheets API for a manifest only when the account enables it and the manifest
 * is migrated and is not a portfolio or project.
 */
package com.cytefen.android.domain.workapp

import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository

class IsUnproxiedSheetsApiEnabledUseCase(private val accountInfoRepository: AccountInfoRepository) {

    operator fun invoke(manifest: WorkAppData.Manifest): Boolean {
        return accountInfoRepository.isUnproxiedSheetsApiEnabled() &&
            !manifest.isPortfolioOrProject() &&
            manifest.isMigrated
    }
}
