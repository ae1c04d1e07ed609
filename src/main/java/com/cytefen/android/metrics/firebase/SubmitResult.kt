/*
 * Records whether a submit succeeded or failed, under Submit_Result.
 */
package com.cytefen.android.metrics.firebase

enum class SubmitResult(override val value: String) : Attribute {
    SUCCEEDED("Succeeded"),
    FAILED("Failed");

    override val label: String
        get() = "Submit_Result"
}
