/*
 * Attribute with a fixed label and a caller-supplied string value.
 */
package com.cytefen.android.metrics.firebase

class AttachmentCount(override val value: String): Attribute {
    override val label: String = "Attachment_Count"
}
