/*
 * A yes or no value reported under the Includes_Attachments label.
 */
package com.cytefen.android.metrics.firebase

// Includes_Attachments
enum class IncludesAttachments(override val value: String) : Attribute {
    YES("Yes"),
    NO("No");

    override val label: String
        get() = "Includes_Attachments"
}
