package com.cytefen.android.domain.home

import com.cytefen.android.apiclientprovider.dto.ProductCode
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository

/**
 * Returns if the user is free or cancelled as returned from AccountInfoRepository
 */
class IsUserFreeOrCancelledUseCase(val accountInfoRepository: AccountInfoRepository) {

    /**
     * A product code in this set makes invoke return true; every other code returns false.
     */
    private val validProductCodes = setOf(ProductCode.FREE, ProductCode.CANCELLED)

    operator fun invoke(): Boolean {
        val productCode = accountInfoRepository.getProductCode()
        return validProductCodes.contains(productCode)
    }

}
