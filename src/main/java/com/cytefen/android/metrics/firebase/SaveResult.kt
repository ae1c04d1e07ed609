/*
 * Records whether a save succeeded or failed, under Save_Result.
 */
package com.cytefen.android.metrics.firebase

// Save Result
enum class SaveResult(override val value: String) : Attribute {
    SUCCEEDED("Succeeded"),
    FAILED("Failed");

    override val label: String
        get() = "Save_Result"
}
