/*
 * Decides whether the account may be cancelled: only FREE or TRIAL products qualify. Within those,
 * the user must have no active roles or hold the USER_ADMIN role.
 */
package com.cytefen.android.domain.cancelaccount

import com.cytefen.android.apiclientprovider.dto.ProductCode
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository

class IsAccountCancellableUseCase(private val accountInfoRepository: AccountInfoRepository) {
    private val validProductCodes = setOf(ProductCode.FREE, ProductCode.TRIAL)

    operator fun invoke(): Boolean {
        val isProductCodeValid = validProductCodes.contains(accountInfoRepository.getProductCode())
        if (!isProductCodeValid) return false
        // A null role list is treated as empty, which permits cancellation.
        val userRoles = accountInfoRepository.getActiveUserRoles().orEmpty()
        val isUserAdmin = userRoles.contains("USER_ADMIN")
        return userRoles.isEmpty() || isUserAdmin
    }
}
