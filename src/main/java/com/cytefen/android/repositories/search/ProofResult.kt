/*
 * Moshi-serializable response that wraps proof data whose request URL may be null.
 */
package com.cytefen.android.repositories.search

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProofResult(val result: ProofData) {
    @JsonClass(generateAdapter = true)
    data class ProofData(val proofRequestUrl: String?)
}
