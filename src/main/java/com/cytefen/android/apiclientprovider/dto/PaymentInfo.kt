/*
 * Carries an optional product code that defaults to null when absent.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentInfo(
        val productCode: ProductCode? = null
)
