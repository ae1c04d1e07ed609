/*
 * Records whether a load succeeded or failed, under Load_Result.
 */
package com.cytefen.android.metrics.firebase

enum class LoadResult(override val value: String) : Attribute {
    SUCCEEDED("Succeeded"),
    FAILED("Failed");

    override val label: String
        get() = "Load_Result"
}
