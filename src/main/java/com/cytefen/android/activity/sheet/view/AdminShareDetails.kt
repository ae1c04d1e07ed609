/*
 * Holds a share user's id and email. It derives a converted id through MetricsReporter, which is
 * null when the id is zero, and a domain, which is the text after the first '@' and is null for a
 * blank email.
 */
package com.cytefen.android.activity.sheet.view

import com.cytefen.android.metrics.MetricsReporter

/**
 * A data class to hold details for Admin Share users.
 */
data class AdminShareDetails(
    val obfuscatedUserId: Long,
    val email: String
) {

    val deobfuscatedUserId: Long?
        get() = if (obfuscatedUserId != 0L) {
            MetricsReporter.deobfuscate(obfuscatedUserId)
        } else {
            null
        }

    val domain: String?
        get() = if (email.isBlank()) {
            null
        } else {
            email.substringAfter("@")
        }
}
