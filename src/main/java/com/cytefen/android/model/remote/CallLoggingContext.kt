/*
 * Groups the latency and data-transfer labels with the attributes recorded on success or failure.
 */
package com.cytefen.android.model.remote

import com.cytefen.android.metrics.firebase.Attribute
import com.cytefen.android.metrics.firebase.NetworkLabel

data class CallLoggingContext(
    val latencyLabel: NetworkLabel,
    val dataTransferLabel: NetworkLabel,
    val successAttribute: Attribute,
    val failureAttribute: Attribute
)
