package com.cytefen.android.metrics.firebase

// Includes_Bg_Image
enum class IncludesBgImage(override val value: String) : Attribute {
    /**
     * Reported under the Includes_Bg_Image key as "Yes" or "No".
     */
    YES("Yes"),
    NO("No");

    override val label: String
        get() = "Includes_Bg_Image"
}
