/*
 * Label and value text that FirebaseReporter puts on a running trace.
 */
package com.cytefen.android.metrics.firebase

interface Attribute {
    val label: String
    val value: String
}
