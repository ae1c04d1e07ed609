/*
 * Wraps a single integer result field, which AccountCancellationDataJsonAdapter reads and writes.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class AccountCancellationData(
  public val result: Int
)
