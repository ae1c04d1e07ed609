/*
 * Attribute with a fixed label and a count value supplied as text.
 */
package com.cytefen.android.metrics.firebase

class ThreadCount(override val value: String) : Attribute {
    override val label: String = "Thread_Count"
}
