/*
 * Attribute with a constant label; callers pass the count as text.
 */
package com.cytefen.android.metrics.firebase

class CommentCount(override val value: String) : Attribute {
    override val label: String = "Comment_Count"
}
